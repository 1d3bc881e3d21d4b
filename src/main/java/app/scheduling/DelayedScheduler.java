package app.scheduling;

import android.os.Handler;
import android.os.Looper;

/** Posts delayed work on the main thread's handler. */
public final class DelayedScheduler {

    public final Object handler = new Handler(Looper.getMainLooper());
}
