/*
 * Provides a shared x3.d_2 singleton whose class initializer builds a nested ListResult map chain
 * and passes it to p1.a_2.q. Its a method never returns normally: with a null first argument it
 * throws NullPointerException, and otherwise it throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;

public final class TypeChainRegistrarFour implements x3.d_2 {
    public static final TypeChainRegistrarFour INSTANCE = new TypeChainRegistrarFour();

    static {
        // Builds three map levels, with createHolder given 2 and then 3 going outward from
        // FieldTag(1).
        p1.a_2.q(UtilityHelpers.singletonHolderMap(ListResult.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(ListResult.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(ListResult.class, new FieldTag(1)), 2)), 3)));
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
