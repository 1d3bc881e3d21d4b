package com.google.android.gms.internal.mlkit_genai_proofreading;

/** A feature of the AICore service bound for a client: its id a and its client b. */
public final class g1_2 {
    public final int a;
    public final e2_2 b;

    public g1_2(int featureId, e2_2 client) {
        this.a = featureId;
        this.b = client;
    }
}
