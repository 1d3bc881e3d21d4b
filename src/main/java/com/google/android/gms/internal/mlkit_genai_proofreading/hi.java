/*
 * Abstract base whose subclasses supply a String through a().
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class hi {
   public abstract String a();
}
