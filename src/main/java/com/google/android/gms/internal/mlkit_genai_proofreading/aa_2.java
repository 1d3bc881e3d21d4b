/*
 * A ValueEncoder singleton whose static initializer builds the deepest chain here: ten nested
 * property maps, all keyed by u4_2.class. Building starts from a map holding r4_2(1) and wraps
 * each level with createHolder using tags 2 up to 10. The outermost level is then passed to
 * ProtoSchemaRegistry.buildProperties.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.ValueEncoder;

public final class aa_2 implements ValueEncoder {
    /**
     * The instance and the static block belong to one class initialization, so the ten-level build
     * runs once, on first use of aa_2.
     */
    public static final aa_2 a = new aa_2();

    static {
        // Builds the nested property maps; the result is not kept.
        ProtoSchemaRegistry.buildProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        // The encode body never completes normally: throw null raises NullPointerException for a
        // null value, and every other value raises ClassCastException.
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
