package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The name of a logged proofreading event. */
public enum eh {
    SAPI_PROOFREADING_CREATE,
    SAPI_PROOFREADING_INFERENCE,
    SAPI_PROOFREADING_CLOSE
}
