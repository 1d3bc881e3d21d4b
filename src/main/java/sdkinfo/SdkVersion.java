package sdkinfo;

import android.os.Build;

/** The platform's SDK level, or null when it cannot be read. */
public final class SdkVersion {

    public static final Integer value;

    static {
        Integer sdk = null;
        try {
            sdk = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            // Not running on Android: the level stays unknown.
        }
        value = sdk;
    }

    private SdkVersion() {
    }
}
