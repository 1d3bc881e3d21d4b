package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.concurrent.ObservableFuture;

/** Binds the feature a with the client it is given. */
public final class n1_2 implements LocalDocument {
    public final int a;

    public n1_2(int featureId) {
        this.a = featureId;
    }

    @Override
    public ObservableFuture apply(Object client) {
        return g6_2.b(new g1_2(a, (e2_2) client));
    }
}
