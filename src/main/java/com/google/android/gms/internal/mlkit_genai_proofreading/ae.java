/*
 * A ValueEncoder for tk that writes its a field under one field key named "options". The key's
 * properties come from a single u4_2 map holding r4_2(1).
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.schema.ProtoSchemaRegistry;

import com.dw.communication.UtilityHelpers;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;

import java.io.IOException;
import java.util.HashMap;

/**
 * Encodes the "options" field of a {@link tk}.
 */
public final class ae implements ValueEncoder {
    public static final ae a = new ae();
    /**
     * Built once in the static block, so every encode call reuses the same key.
     */
    public static final FieldKey b;

    static {
        HashMap singletonMap = UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1));
        b = new FieldKey("options", ProtoSchemaRegistry.buildProperties(singletonMap));
    }

    @Override // encoding.ValueEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // The value is cast to tk unchecked, so any other type throws ClassCastException before
        // anything is written.
        tk options = (tk) obj;
        ((EncoderContext) obj2).add(b, options.a);
    }
}
