/*
 * Registers a three-level nested holder map keyed by u4_2 with ProtoSchemaRegistry when the class
 * loads, and exposes one shared encoder instance a.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

public final class z6_2 implements EncoderRegistry {
    public static final z6_2 a = new z6_2();

    static {
        Class<u4_2> listResultClass = u4_2.class;
        Class<u4_2> listResultClass2 = u4_2.class;
        // Built from the inside out: u4_2 maps to r4_2(1), createHolder wraps that with 2, it is
        // mapped under u4_2 again, wrapped with 3, and mapped once more.
        ProtoSchemaRegistry.prepareProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass2, new r4_2(1)), 2)), 3)));
    }

    @Override
    public final void a(Object input, Object output) {
        if (input == null) {
            ProtoWriter protoWriter = (ProtoWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
