package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Refuses a null value with the given message. */
public abstract class fl {
    public static Object a(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
