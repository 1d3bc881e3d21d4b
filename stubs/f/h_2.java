// Stand-in for AppCompat's action menu presenter (obfuscated f.h_2): its menu (j), the callback
// told of menu events (l), and j() that shows the overflow menu.
package f;

public class h_2 {
    public e.g_2 j;
    public e.m_2 l;
    /** Whether the overflow menu is shown. */
    public boolean overflowShown;

    /** Shows the overflow menu when there is a menu; answers whether it is shown. */
    public boolean j() {
        if (j == null) {
            return false;
        }
        overflowShown = true;
        return true;
    }
}
