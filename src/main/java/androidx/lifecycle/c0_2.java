package androidx.lifecycle;

import android.app.NotificationManager;
import android.view.Window;

/**
 * Calls of API level 29 kept apart so their callers can check the level first.
 */
public final class c0_2 {
    private c0_2() {
    }

    /** Lets Google Play services post notifications for this app. */
    public static void o(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    /** Takes the notification delegation back. */
    public static void x(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }

    /** Drops the scrim that the system draws for contrast behind the status bar. */
    public static void p(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    /** Drops the scrim that the system draws for contrast behind the navigation bar. */
    public static void y(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
