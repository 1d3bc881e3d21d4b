package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class a6_2 {
    /**
     * Scrambles the bits of a hash code.
     */
    public static int a(int i) {
        // Multiply, rotate left by 15, multiply again. Int overflow wraps silently, and the mixing
        // depends on that.
        int rotateLeft = Integer.rotateLeft((int) ((-862048943) * i), 15);
        return (int) ((461845907) * rotateLeft);
    }
}
