/*
 * Encodes an sk value by writing its field a under one FieldKey named options. The key's
 * properties come from ProtoSchemaRegistry.buildProperties, applied to a map of u4_2 to r4_2(1)
 * once, when the class loads.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoding.FieldKey;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

import java.io.IOException;
import java.util.HashMap;

public final class zd implements EncoderRegistry {
    public static final zd a = new zd();
    public static final FieldKey b;

    static {
        HashMap singletonHolderMap = UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1));
        b = new FieldKey("options", ProtoSchemaRegistry.buildProperties(singletonHolderMap));
    }

    @Override
    public final void a(Object input, Object output) throws IOException {
        // Input must be an sk and output a ProtoWriter; otherwise these casts throw
        // ClassCastException before anything is written.
        sk value = (sk) input;
        ProtoWriter protoWriter = (ProtoWriter) output;
        protoWriter.add(b, value.a);
    }
}
