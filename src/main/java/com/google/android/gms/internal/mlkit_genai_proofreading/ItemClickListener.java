package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The token a client sends with its feature requests. */
public abstract class ItemClickListener {
    public static final int token = x3_2.o;
}
