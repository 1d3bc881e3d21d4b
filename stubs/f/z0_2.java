// Stand-in for AppCompat's list popup window (obfuscated f.z0_2): j is its drop-down list while
// shown, else null.
package f;

public class z0_2 {
    public p0_2 j;
}
