package app.modules;

import android.content.Context;

/**
 * Versions of optional modules installed apart from this app. No such modules exist on this build,
 * so every module answers 0 (not installed).
 */
public final class ModuleVersions {

    private ModuleVersions() {
    }

    public static int getVersion(Context context, String moduleName) {
        return 0;
    }
}
