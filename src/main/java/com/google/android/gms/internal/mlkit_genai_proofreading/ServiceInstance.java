package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;

/** The AICore service once initialized for a client. */
public final class ServiceInstance extends DecoderState {
    public ServiceInstance(IBinder binder) {
        super(binder, AiCoreClient.DESCRIPTOR);
    }
}
