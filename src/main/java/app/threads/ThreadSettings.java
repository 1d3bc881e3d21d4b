package app.threads;

import android.os.StrictMode;

/** The priority and, when set, the strict-mode policy a worker thread runs with. */
public final class ThreadSettings {

    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public ThreadSettings(int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }
}
