package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Marks the public constructor of a request. */
public final class k6_2 {
}
