package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.concurrent.ObservableFuture;

/**
 * Futures already done, with a value or a failure.
 */
public final class MenuCategories {
    private MenuCategories() {
    }

    public static ObservableFuture immediate(Object value) {
        return g6_2.b(value);
    }

    public static ObservableFuture failed(Throwable failure) {
        return g6_2.a(failure);
    }
}
