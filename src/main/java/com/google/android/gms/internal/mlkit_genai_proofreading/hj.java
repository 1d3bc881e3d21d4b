/*
 * Encodes a string with TextCharsets.DEFAULT into a ByteSequence and keeps the original string as
 * its cachedText alongside the bytes.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import bytes.ByteSequence;
import text.TextCharsets;

public abstract class hj {
   public static ByteSequence a(String value) {
      byte[] encoded = value.getBytes(TextCharsets.DEFAULT);
      ByteSequence byteSequence = new ByteSequence(encoded);
      byteSequence.cachedText = value;
      return byteSequence;
   }
}
