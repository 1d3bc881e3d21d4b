package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.lang.annotation.Annotation;

/**
 * The {@link ListResult} of one record field: its tag number, kept like an r4_2 tag so that
 * the same property maps hold it.
 */
public final class FieldTag extends r4_2 implements ListResult {
    public FieldTag(int tag) {
        super(tag);
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return ListResult.class;
    }
}
