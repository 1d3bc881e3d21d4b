/*
 * Single-method callback interface that receives a c value.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public interface hm {
   void a(c value);
}
