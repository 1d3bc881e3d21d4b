package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map of a message's map field. h tells whether it may still change; a refuses a change of
 * a frozen one.
 */
public final class b0_2 extends LinkedHashMap {
    public boolean h;

    public b0_2() {
        this.h = true;
    }

    public b0_2(Map entries) {
        super(entries);
        this.h = true;
    }

    public void a() {
        if (!h) {
            throw new UnsupportedOperationException();
        }
    }
}
