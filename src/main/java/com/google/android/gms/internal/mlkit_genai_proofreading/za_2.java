/*
 * Registers a deeply nested holder map keyed by u4_2 with ProtoSchemaRegistry once, when the class
 * loads, and exposes one shared encoder instance a. The nesting is built only from
 * singletonHolderMap and createHolder calls, with r4_2(1) at the centre.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;
import encoders.EncoderRegistry;
import encoders.ProtoWriter;
import app.schema.ProtoSchemaRegistry;

public final class za_2 implements EncoderRegistry {
    public static final za_2 a = new za_2();

    static {
        // All ten locals hold the same value, u4_2.class, one for each inner map level built
        // below.
        Class<u4_2> listResultClass = u4_2.class;
        Class<u4_2> listResultClass2 = u4_2.class;
        Class<u4_2> listResultClass3 = u4_2.class;
        Class<u4_2> listResultClass4 = u4_2.class;
        Class<u4_2> listResultClass5 = u4_2.class;
        Class<u4_2> listResultClass6 = u4_2.class;
        Class<u4_2> listResultClass7 = u4_2.class;
        Class<u4_2> listResultClass8 = u4_2.class;
        Class<u4_2> listResultClass9 = u4_2.class;
        Class<u4_2> listResultClass10 = u4_2.class;
        // Read from the inside out: u4_2 maps to r4_2(1), createHolder wraps that with 2, it is
        // mapped under u4_2, wrapped with 3, and so on up to 11. That gives eleven maps, counting
        // the outer u4_2.class key, and ten holders numbered 2 to 11.
        ProtoSchemaRegistry.prepareProperties(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass2, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass3, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass4, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass5, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass6, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass7, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass8, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass9, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(listResultClass10, new r4_2(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)));
    }

    @Override
    public final void a(Object input, Object output) {
        // A null input casts output and then throws NullPointerException through throw null, so
        // nothing is written.
        if (input == null) {
            ProtoWriter protoWriter = (ProtoWriter) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
