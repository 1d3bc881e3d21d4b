package com.google.android.gms.internal.mlkit_genai_proofreading;

/** How the text to proofread was entered. */
public enum pk {
    INPUT_TYPE_UNKNOWN,
    INPUT_TYPE_KEYBOARD,
    INPUT_TYPE_VOICE
}
