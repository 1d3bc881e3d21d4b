/*
 * Declares a final, memberless class that can be Java-serialized.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.io.Serializable;

public final class EmptySerializable implements Serializable {
}
