/*
 * Provides a shared x3.d_2 singleton whose class initializer builds a nested ListResult map chain
 * and passes it to p1.a_2.q. Its a method never returns normally: with a null first argument it
 * throws NullPointerException, and otherwise it throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;

public final class TypeChainRegistrarOne implements x3.d_2 {
    public static final TypeChainRegistrarOne INSTANCE = new TypeChainRegistrarOne();

    static {
        // Builds two map levels: the inner ListResult map around FieldTag(1) is wrapped by
        // createHolder with 2.
        p1.a_2.q(UtilityHelpers.singletonHolderMap(ListResult.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(ListResult.class, new FieldTag(1)), 2)));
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
