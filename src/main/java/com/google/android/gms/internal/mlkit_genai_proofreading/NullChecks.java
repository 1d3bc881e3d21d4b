/*
 * Checks the first i slots of an array and throws NullPointerException naming the first null
 * index; slots from i onward are not checked.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class NullChecks {
    public static void checkElementsNotNull(Object[] array, int i) {
        for (int index = 0; index < i; index++) {
            if (array[index] == null) {
                // The capacity is the index's digit count plus 9, the length of "at index ".
                StringBuilder sb = new StringBuilder(String.valueOf(index).length() + 9);
                sb.append("at index ");
                sb.append(index);
                throw new NullPointerException(sb.toString());
            }
        }
    }
}
