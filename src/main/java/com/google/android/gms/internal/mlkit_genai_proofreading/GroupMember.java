package com.google.android.gms.internal.mlkit_genai_proofreading;

/** A handle of a bound AICore feature. */
public interface GroupMember {
}
