// Stand-in for the presenter of a Toolbar's expanded action view (obfuscated f.c2_2): i is the
// item whose action view is expanded, or null.
package f;

public class c2_2 {
    public e.h_2 i;
}
