package compat;

import android.content.Context;
import android.os.Process;

/** Asks whether this app process holds a permission. */
public final class PermissionCompat {
    private PermissionCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) when granted, PERMISSION_DENIED (-1) when not. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
