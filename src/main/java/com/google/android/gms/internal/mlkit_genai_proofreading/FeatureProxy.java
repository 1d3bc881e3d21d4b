package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;

/** The proxy of a bound AICore feature. */
public final class FeatureProxy extends DecoderState implements GroupMember {
    public static final String DESCRIPTOR = "com.google.android.apps.aicore.aidl.IFeature";

    public FeatureProxy(IBinder binder) {
        super(binder, DESCRIPTOR);
    }
}
