package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.Collection;

/** A collection that cannot change. */
public interface s2_2 extends Collection {
}
