/*
 * Static wrappers around Android window, insets and activity-manager calls.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class SystemBarsHelper {
    public static List getExitReasons(ActivityManager am) {
        // A null package, pid 0 and limit 0 ask for every recorded exit of the caller's own
        // package.
        return am.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void disableFitsSystemWindows(Window win) {
        win.setDecorFitsSystemWindows(false);
    }

    public static void setLightStatusBars(WindowInsetsController c) {
        // The first argument sets the appearance bits and the second is the mask; passing 0 with
        // the same mask clears only that flag, as the clear methods do.
        c.setSystemBarsAppearance(8, 8);
    }

    public static void clearLightStatusBars(WindowInsetsController c) {
        c.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController c) {
        c.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController c) {
        c.setSystemBarsAppearance(0, 16);
    }

}
