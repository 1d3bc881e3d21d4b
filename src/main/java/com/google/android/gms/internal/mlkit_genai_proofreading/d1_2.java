package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A failure of the AICore service: g tells which step failed (1 a request, 2 initialization,
 * 3 the connection), h is the error code.
 */
public class d1_2 extends Exception {
    public final int g;
    public final int h;

    public d1_2(int step, int code, String message, Throwable cause) {
        super(message, cause);
        this.g = step;
        this.h = code;
    }

    /** A failure of a request with the given code. */
    public static d1_2 b(int code, String message, Throwable cause) {
        return new d1_2(1, code, message, cause);
    }
}
