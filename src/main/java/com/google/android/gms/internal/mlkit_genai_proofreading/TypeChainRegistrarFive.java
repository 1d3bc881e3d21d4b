/*
 * Provides a shared x3.d_2 singleton whose class initializer builds a nested ListResult map chain
 * and passes it to p1.a_2.q. Its a method never returns normally: with a null first argument it
 * throws NullPointerException, and otherwise it throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;

public final class TypeChainRegistrarFive implements x3.d_2 {
    public static final TypeChainRegistrarFive INSTANCE = new TypeChainRegistrarFive();

    static {
        // Builds four map levels, with createHolder given 2, 3 and 4 going outward from
        // FieldTag(1); the result of p1.a_2.q is discarded.
        p1.a_2.q(UtilityHelpers.singletonHolderMap(ListResult.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(ListResult.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(ListResult.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(ListResult.class, new FieldTag(1)), 2)), 3)), 4)));
    }

    @Override
    public final void a(Object obj, Object obj2) {
        if (obj == null) {
            // The cast runs before the throw, so a second argument that is not an x3.e_2 fails
            // with ClassCastException first.
            x3.e_2 context = (x3.e_2) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
