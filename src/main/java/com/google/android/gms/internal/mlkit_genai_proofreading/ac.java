/*
 * A ValueEncoder singleton whose static block builds a two-level property map keyed by u4_2.class,
 * with r4_2(1) inside a holder tagged 2.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.ValueEncoder;

public final class ac implements ValueEncoder {
    /**
     * Initialized together with the static block when ac is first used.
     */
    public static final ac a = new ac();

    static {
        // Builds the nested property maps; the result is not kept.
        ProtoSchemaRegistry.buildProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        // Every call ends in an exception: NullPointerException from throw null, or
        // ClassCastException for non-null input.
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
