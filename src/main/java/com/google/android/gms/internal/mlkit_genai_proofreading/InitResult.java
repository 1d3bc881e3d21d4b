package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The initialized service and the token of the request that asked for it. */
public final class InitResult {
    public final ServiceInstance a;
    public final int b;

    public InitResult(ServiceInstance service, int token) {
        this.a = service;
        this.b = token;
    }
}
