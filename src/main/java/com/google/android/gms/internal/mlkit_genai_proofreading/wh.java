package com.google.android.gms.internal.mlkit_genai_proofreading;

/** A logged message type; it is only registered with its encoder. */
public final class wh {
    /** A new, empty message of this type. */
    public static wh a() {
        return new wh();
    }
}
