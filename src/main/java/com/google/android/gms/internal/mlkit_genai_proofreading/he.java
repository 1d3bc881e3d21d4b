package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.dw.communication.UtilityHelpers;

import encoding.ValueEncoder;
import app.schema.ProtoSchemaRegistry;

public final class he implements ValueEncoder {
   public static final he a = new he();

   static {
      // Runs once, when the class initializes (for example on the first read of a), and registers
      // a schema map keyed by u4_2.
      ProtoSchemaRegistry.register(UtilityHelpers.singletonHolderMap(u4_2.class, new r4_2(1)));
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
