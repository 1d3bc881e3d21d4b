package com.google.android.gms.internal.mlkit_genai_proofreading;

/** What a message type tells about its fields. */
public interface l0_2 {
}
