package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs tasks on its executor; when that refuses one, the future fails with the refusal.
 */
public final class g4_2 implements Executor {
    public final Executor a;
    public final FutureState b;

    public g4_2(Executor executor, FutureState future) {
        this.a = executor;
        this.b = future;
    }

    @Override
    public void execute(Runnable task) {
        try {
            a.execute(task);
        } catch (RejectedExecutionException e) {
            b.setException(e);
        }
    }
}
