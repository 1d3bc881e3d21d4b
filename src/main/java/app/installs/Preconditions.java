package app.installs;

import android.os.Looper;

/** Checks made before the logging helper starts its work. */
public final class Preconditions {

    private Preconditions() {
    }

    /** The helper starts tasks on the main looper, which must therefore exist. */
    public static void check() {
        if (Looper.getMainLooper() == null) {
            throw new IllegalStateException("No main looper");
        }
    }
}
