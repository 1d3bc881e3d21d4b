/*
 * A ValueEncoder singleton whose static block builds a three-level property map, tag 1 innermost
 * and tags 2 and 3 outside it, each level keyed by u4_2.class.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.ValueEncoder;

public final class ab_2 implements ValueEncoder {
    /**
     * Created in the same class initialization that runs the static block below.
     */
    public static final ab_2 a = new ab_2();

    static {
        // Builds the nested property maps; the result is not kept.
        ProtoSchemaRegistry.buildProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)), 3)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        // A null argument leads to throw null, which raises NullPointerException; a non-null one
        // raises ClassCastException.
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
