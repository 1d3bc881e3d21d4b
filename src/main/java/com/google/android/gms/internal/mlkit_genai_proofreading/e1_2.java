package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.content.Context;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * What an AICore connection is made with: the context, the worker and callback executors, and
 * how long it stays bound unused before the scheduler unbinds it.
 */
public final class e1_2 {
    public final Context a;
    public final Executor b;
    public final Executor c;
    public final Duration d;
    public final ScheduledExecutorService e;

    public e1_2(Context context, Executor workerExecutor, Executor callbackExecutor, Duration autoUnbindTimeout, ScheduledExecutorService autoUnbindScheduledExecutor) {
        this.a = context;
        this.b = workerExecutor;
        this.c = callbackExecutor;
        this.d = autoUnbindTimeout;
        this.e = autoUnbindScheduledExecutor;
    }
}
