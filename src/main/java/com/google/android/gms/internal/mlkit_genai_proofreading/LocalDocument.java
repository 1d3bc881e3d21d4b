package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.concurrent.ObservableFuture;

/**
 * One step of a chain that answers with a future: apply gets the value before it.
 */
public interface LocalDocument {
    ObservableFuture apply(Object value) throws Exception;
}
