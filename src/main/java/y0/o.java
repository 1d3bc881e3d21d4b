package y0;

import android.util.Log;

/** The logger of the background work helpers: d() gives it, a(tag, message) logs at debug level. */
public final class o {

    private static final o INSTANCE = new o();

    public static o d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
