package com.google.android.gms.internal.mlkit_genai_proofreading;

/** A failure of the AICore service reported by one of its calls. */
public final class StatusError extends d1_2 {
    public StatusError(int step, int code, String message, Throwable cause) {
        super(step, code, message, cause);
    }
}
