/*
 * Exposes a zero constant; initializing the class also references libcore's Memory class.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import libcore.io.Memory;

public abstract class MemoryConstants {
    public static final int NONE;

    static {
        NONE = 0;
        // Resolves libcore's Memory class.
        Class<Memory> memoryClass = Memory.class;
    }
}
