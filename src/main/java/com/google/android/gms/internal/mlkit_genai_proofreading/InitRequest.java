package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Asks the service to initialize for a client: config goes to the service, token comes back. */
public final class InitRequest {
    public final Object config;
    public final int token;

    public InitRequest(Object config, int token) {
        this.config = config;
        this.token = token;
    }
}
