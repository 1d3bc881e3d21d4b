/*
 * Subclass of w4_2 that adds nothing and passes its int straight to super.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class i2_2 extends w4_2 {
   public i2_2(int value) {
      super(value);
   }
}
