// Stand-in for AppCompat's menu presenter callback (obfuscated e.m_2): told when a menu closes (b)
// and asked to open a sub-menu (v).
package e;

public interface m_2 {
    void b(g_2 menu, boolean allMenusAreClosing);

    boolean v(g_2 subMenu);
}
