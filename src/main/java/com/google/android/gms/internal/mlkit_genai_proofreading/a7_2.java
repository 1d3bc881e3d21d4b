/*
 * A ValueEncoder singleton whose class initializer builds a property map four levels deep. Each
 * level is keyed by u4_2.class, with tags running from 1 at the innermost level to 4 at the
 * outermost.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.ValueEncoder;

public final class a7_2 implements ValueEncoder {
    /**
     * This field and the static block below both run during class initialization, on first use of
     * a7_2.
     */
    public static final a7_2 a = new a7_2();

    static {
        // Builds the nested property maps; the result is not kept.
        ProtoSchemaRegistry.buildProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)), 3)), 4)));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) {
        // A null value reaches throw null, which raises NullPointerException; any other value gets
        // ClassCastException, so encode never returns normally.
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
