/*
 * Wraps an enum constant array as Kotlin EnumEntries, after handing it and the label "entries" to
 * j7.i_2.e.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class EnumEntriesKt {
    public static final kotlin.enums.EnumEntries enumEntries(Enum[] entries) {
        j7.i_2.e(entries, "entries");
        return kotlin.enums.EnumEntriesKt.enumEntries((Enum[]) entries);
    }
}
