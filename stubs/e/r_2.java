// Stand-in for AppCompat's sub-menu (obfuscated e.r_2): a menu opened from an item (w) of a parent
// menu (v).
package e;

public class r_2 extends g_2 {
    public final g_2 v;
    public final h_2 w;

    public r_2(g_2 parent, h_2 item) {
        this.v = parent;
        this.w = item;
    }

    /** The root: the parent's root menu. */
    @Override
    public g_2 j() {
        return v.j();
    }
}
