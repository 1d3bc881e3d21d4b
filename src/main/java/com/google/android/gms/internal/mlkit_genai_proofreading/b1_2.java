package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs callbacks on the main thread. */
public final class b1_2 implements Executor {
    public static final b1_2 i = new b1_2();

    @Override
    public void execute(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
