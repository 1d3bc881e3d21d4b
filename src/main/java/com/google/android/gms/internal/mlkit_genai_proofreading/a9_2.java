/*
 * A ValueEncoder singleton whose class initializer nests five property maps keyed by u4_2.class.
 * The innermost map holds r4_2(1), and each outer level is wrapped by createHolder with the next
 * tag, 2 through 5.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.ValueEncoder;

public final class a9_2 implements ValueEncoder {
    /**
     * Initialized in the same class initialization as the static block; obtaining it is what
     * triggers that block.
     */
    public static final a9_2 a = new a9_2();

    static {
        // Builds the nested property maps; the result is not kept.
        ProtoSchemaRegistry.buildProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)), 3)), 4)), 5)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        // Neither branch returns: null reaches throw null and raises NullPointerException, and any
        // non-null object raises ClassCastException.
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
