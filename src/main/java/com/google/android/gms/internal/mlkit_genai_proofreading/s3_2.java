package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.concurrent.ObservableFuture;

import java.util.concurrent.Executor;

/**
 * A future whose listeners run once it is done; a adds one.
 */
public interface s3_2 extends ObservableFuture {
    default void a(Runnable listener, Executor executor) {
        addListener(listener, executor);
    }
}
