/*
 * Parses a decimal string into a BigDecimal, throwing NumberFormatException for strings over 10000
 * characters, checked before parsing, or for scales of magnitude 10000 or more.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.math.BigDecimal;

public abstract class BigDecimalParser {
    public static BigDecimal parse(String str) {
        checkLength(str);
        BigDecimal bigDecimal = new BigDecimal(str);
        // Casting to long keeps Math.abs from overflowing on Integer.MIN_VALUE.
        if (Math.abs((long) bigDecimal.scale()) < 10000L) {
            return bigDecimal;
        }
        throw new NumberFormatException("Number has unsupported scale: ".concat(str));
    }

    public static void checkLength(String str) {
        if (str.length() > 10000) {
            throw new NumberFormatException(a0.j_2.l("Number string too large: ", str.substring(0, 30), "..."));
        }
    }
}
