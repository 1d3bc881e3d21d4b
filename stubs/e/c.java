// Stand-in for an entry of AppCompat's cascading menu popup (obfuscated e.c): one shown menu (b).
package e;

public class c {
    public final g_2 b;

    public c(g_2 menu) {
        this.b = menu;
    }
}
