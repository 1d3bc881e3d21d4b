/*
 * Provides a shared x3.d_2 singleton whose a method never returns normally: with a null first
 * argument it throws NullPointerException, and otherwise it throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;

public final class TypeChainRegistrarZero implements x3.d_2 {
    public static final TypeChainRegistrarZero INSTANCE = new TypeChainRegistrarZero();

    static {
        // Builds a single map level keyed by ListResult.class around FieldTag(1).
        p1.a_2.q(UtilityHelpers.singletonHolderMap(ListResult.class, new FieldTag(1)));
    }

    @Override
    public final void a(Object obj, Object obj2) {
        if (obj == null) {
            x3.e_2 context = (x3.e_2) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
