package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Gives the message info of the message types it supports (d tells which). */
public interface d0_2 {
    l0_2 b(Class type);

    boolean d(Class type);
}
