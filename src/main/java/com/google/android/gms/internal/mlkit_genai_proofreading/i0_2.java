package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Loading this class also initializes j0_2; a is always 0.
 */
public abstract class i0_2 {
   public static final int a;

   static {
      a = 0;
      // Reading j0_2.c makes sure j0_2 is initialized.
      j0_2 instance = j0_2.c;
   }
}
