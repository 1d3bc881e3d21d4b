package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;

import encoding.ValueEncoder;
import app.schema.ProtoSchemaRegistry;

public final class hc implements ValueEncoder {
   public static final hc a = new hc();

   static {
      // Runs once at class initialization. Registers u4_2 mapped to a holder built from an inner
      // u4_2 map and the argument 2.
      ProtoSchemaRegistry.register(UtilityHelpers.singletonHolderMap(u4_2.class, UtilityHelpers.createHolder(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)), 2)));
   }

   // Always fails: null values throw, any other value is rejected as the wrong type.
   @Override
   public final void encode(Object value, Object context) {
      if (value == null) {
         throw null;
      }
      throw new ClassCastException();
   }
}
