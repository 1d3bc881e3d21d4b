package com.google.android.gms.internal.mlkit_genai_proofreading;

import reflection.PropertyHandle;
import values.ValueHolder;

public abstract class ai_2 {
    /**
     * Delegate getter: returns the holder's value; the property is not used.
     */
    public static final Object a(ValueHolder receiver, PropertyHandle p) {
        // p is ignored; the result depends only on receiver.
        return receiver.getValue();
    }
}
