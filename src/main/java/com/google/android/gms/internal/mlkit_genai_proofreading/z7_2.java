/*
 * Registers a four-level nested holder map keyed by u4_2 with ProtoSchemaRegistry when the class
 * loads, and exposes one shared encoder instance a.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

public final class z7_2 implements EncoderRegistry {
    public static final z7_2 a = new z7_2();

    static {
        Class<u4_2> listResultClass = u4_2.class;
        Class<u4_2> listResultClass2 = u4_2.class;
        Class<u4_2> listResultClass3 = u4_2.class;
        // Read from the inside out: r4_2(1) is keyed by u4_2, then createHolder adds levels
        // numbered 2, 3 and 4, and each level is wrapped in another singleton map keyed by u4_2.
        ProtoSchemaRegistry.prepareProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass2, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass3, new r4_2(1)), 2)), 3)), 4)));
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
