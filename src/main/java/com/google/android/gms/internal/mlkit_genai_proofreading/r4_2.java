package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.lang.annotation.Annotation;

/**
 * The {@link u4_2} of one message field: its tag number.
 */
public class r4_2 implements u4_2 {
    public final int a;

    public r4_2(int tag) {
        this.a = tag;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((r4_2) other).a == a;
    }

    @Override
    public int hashCode() {
        return a ^ 0xde0d66;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return u4_2.class;
    }
}
