package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class zj {
    /**
     * 32-bit input value.
     *
     * @param value Integer to mix.
     * @return mixed int hash.
     */
    public static int a(int value) {
        // Murmur3 key-mixing step: multiply by c1, rotate left 15, multiply by c2.
        final int r1 = 15;
        int k1 = value * -862048943;
        k1 = Integer.rotateLeft(k1, r1);
        k1 *= 461845907;
        return k1;
    }
}
