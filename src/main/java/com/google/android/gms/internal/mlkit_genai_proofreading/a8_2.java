/*
 * A ValueEncoder singleton whose static block builds a three-level property map keyed by
 * u4_2.class at each level, with tag 1 innermost and tags 2 and 3 wrapped around it.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.ValueEncoder;

public final class a8_2 implements ValueEncoder {
    /**
     * Set during class initialization together with the static block, so the map is built before
     * this instance is first reachable.
     */
    public static final a8_2 a = new a8_2();

    static {
        // Builds the nested property maps; the result is not kept.
        ProtoSchemaRegistry.buildProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)), 3)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        // Both paths end in an exception: NullPointerException from throw null for a null value,
        // and ClassCastException otherwise.
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
