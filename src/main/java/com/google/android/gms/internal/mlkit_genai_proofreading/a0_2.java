/*
 * Serves two roles through one untyped field. As a factory, it asks two d0_2 factories in order
 * whether they support a class and returns the first match's b(type). As a z3_2 callback, its c()
 * clears a field on an e2_2 while holding that object's lock. Which role works depends on what the
 * constructor stored in h.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.nio.charset.Charset;

/**
 * Asks a fixed pair of factories in turn for a message type, and clears a pending value on failure.
 */
public final class a0_2 implements d0_2, z3_2 {
    public static final h_2 i = new h_2(7);
    /**
     * b() and d() cast this to a d0_2 array, and c() casts it to e2_2; a value of another type
     * makes that cast throw ClassCastException.
     */
    public final Object h;

    public a0_2(Object value) {
        h = value;
    }

    public a0_2() {
        j0_2 instance = j0_2.c;
        a0_2 newFactory = new a0_2(new d0_2[]{h_2.j, i});
        Charset charset = x_2.a;

        h = newFactory;
    }

    @Override
    public l0_2 b(Class type) {
        // Only the first two entries are consulted, in order, so the earlier factory wins when
        // both support the type; if neither does, the method throws.
        for (int i = 0; i < 2; i++) {
            d0_2 factory = ((d0_2[]) h)[i];
            if (factory.d(type)) {
                return factory.b(type);
            }
        }
        throw new UnsupportedOperationException("No factory is available for message type: ".concat(type.getName()));
    }

    @Override
    public boolean d(Class type) {
        for (int i = 0; i < 2; i++) {
            if (((d0_2[]) h)[i].d(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void c(Throwable throwable) {
        e2_2 client = (e2_2) h;
        // Clearing h inside a block synchronized on client.f orders this write with any other
        // block that locks the same object.
        synchronized (client.f) {
            client.h = null;
        }
    }

    @Override
    public void e(Object response) {
        y1_2 result = (y1_2) response;
    }
}
