/*
 * Registers a three-level nested holder map keyed by u4_2 with ProtoSchemaRegistry when the class
 * loads, and exposes one shared encoder instance a.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

public final class zc implements EncoderRegistry {
    public static final zc a = new zc();

    static {
        Class<u4_2> listResultClass = u4_2.class;
        Class<u4_2> listResultClass2 = u4_2.class;
        // From the inside: u4_2 maps to r4_2(1), createHolder wraps it with 2, it is mapped under
        // u4_2, createHolder wraps it with 3, and the outer u4_2.class map closes it.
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
