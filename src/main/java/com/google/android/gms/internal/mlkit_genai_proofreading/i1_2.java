/*
 * Callback interface with one no-argument call, two long-valued calls and one d1_2 status call.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public interface i1_2 {
   void a_3();

   void c(long value);

   void g(d1_2 status);

   void r(long value);
}
