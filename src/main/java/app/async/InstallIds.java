package app.async;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed version of this app, as the logging helpers report it. */
public final class InstallIds {

    private InstallIds() {
    }

    public static String getInstallId(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
