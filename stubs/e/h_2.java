// Stand-in for AppCompat's menu item (obfuscated e.h_2): an item whose action view can be
// expanded in place of the bar's content.
package e;

public class h_2 {
    /** Whether the item's action view is expanded. */
    public boolean expanded;

    /** Collapses the item's action view; answers whether it was expanded. */
    public boolean collapseActionView() {
        boolean was = expanded;
        expanded = false;
        return was;
    }

    /** Whether the item can be chosen. */
    public boolean enabled = true;

    /** The submenu the item opens; null when it has none. */
    public g_2 subMenu;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasSubMenu() {
        return subMenu != null;
    }
}
