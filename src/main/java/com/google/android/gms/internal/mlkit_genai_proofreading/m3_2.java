package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Settings of the futures here: m makes each cancellation carry its own cause (set by the
 * system property named below); otherwise the shared a3_2 instances are used.
 */
public abstract class m3_2 {
    public static final boolean m = Boolean.getBoolean("mlkit_genai_proofreading.generate_cancellation_cause");
}
