// Stand-in for AppCompat's menu builder (obfuscated e.g_2; AppCompat is not on this build's class
// path): a menu that can be closed, with or without closing the menus it belongs to.
package e;

public class g_2 {
    /** Whether the menu is closed. */
    public boolean closed;

    /** The menu at the root of this one: this menu itself. */
    public g_2 j() {
        return this;
    }

    /** Closes the menu. */
    public void c(boolean allMenusAreClosing) {
        closed = true;
    }

    /** Performs an item of this menu: an item with a submenu opens it. Answers whether anything was done. */
    public boolean performAction(h_2 item, Object view, int flags) {
        if (!item.isEnabled() || !item.hasSubMenu()) {
            return false;
        }
        item.subMenu.closed = false;
        return true;
    }
}
