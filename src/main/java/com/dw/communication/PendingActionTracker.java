package com.dw.communication;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits for one action at a time. While waiting, timeoutTask (a DelayedActionRunnable holding the
 * current generation) is posted on handler; when it fires for the current generation the wait ends
 * and onTimeout runs. Bumping generation makes any timeout posted earlier a no-op.
 */
public abstract class PendingActionTracker {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean waiting;
    public long generation;
    public DelayedActionRunnable timeoutTask;

    public abstract void onTimeout();
}
