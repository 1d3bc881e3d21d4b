/*
 * Registers a two-level holder map keyed by u4_2 with ProtoSchemaRegistry when the class loads,
 * and exposes one shared encoder instance a.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

public final class z8_2 implements EncoderRegistry {
    public static final z8_2 a = new z8_2();

    static {
        Class<u4_2> listResultClass = u4_2.class;
        ProtoSchemaRegistry.prepareProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass, new r4_2(1)), 2)));
    }

    @Override
    public final void a(Object input, Object output) {
        // A null input ends in a NullPointerException from throw null; any other input reaches the
        // ClassCastException below.
        if (input == null) {
            ProtoWriter protoWriter = (ProtoWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
