// Stand-in for AppCompat's menu item hover listener (obfuscated f.a1_2; AppCompat is not to be had
// here): told when the pointer enters an item of a menu (u) and when it leaves one (i).
package f;

import android.view.MenuItem;

public interface a1_2 {
    void u(e.g_2 menu, e.h_2 item);

    void i(e.g_2 menu, MenuItem item);
}
