/*
 * Registers a single map of u4_2 to r4_2(1) with ProtoSchemaRegistry when the class loads, with no
 * holder nesting, and exposes one shared instance a.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

public final class zb implements EncoderRegistry {
    public static final zb a = new zb();

    static {
        ProtoSchemaRegistry.prepareProperties(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)));
    }

    @Override
    public final void a(Object input, Object output) {
        // Null input throws NullPointerException; other input throws ClassCastException.
        if (input == null) {
            ProtoWriter protoWriter = (ProtoWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
