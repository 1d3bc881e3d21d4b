package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.Executor;

/**
 * Runs each task at once on the calling thread.
 */
public enum u3_2 implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable task) {
        task.run();
    }

    @Override
    public String toString() {
        return "MoreExecutors.directExecutor()";
    }
}
