package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The service binder of an AICore connection, once the service is connected. */
public final class l4_2 extends h3_2 {
}
