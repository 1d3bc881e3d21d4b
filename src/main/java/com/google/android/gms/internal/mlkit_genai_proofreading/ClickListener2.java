package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.AbstractList;

/**
 * A list of a message's repeated field: it may change only while mutable; ensureMutable refuses
 * a change of a frozen one.
 */
public abstract class ClickListener2 extends AbstractList {
    public boolean mutable = true;

    public final void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
