/*
 * Parallel arrays of language codes and display names matched by index ("ko" pairs with "Korean"),
 * plus a number pattern.
 */
package com.dw.communication;

import java.util.Arrays;
import java.util.regex.Pattern;

public abstract class LanguageCodes {
    public static final String[] LANGUAGE_CODES = {"en", "ko", "ja", "fr", "de", "it", "es"};
    public static final String[] LANGUAGE_NAMES = {"English", "Korean", "Japanese", "French", "German", "Italian", "Spanish"};
    /**
     * Matches signed digit runs joined by separators with optional percent, such as "-12.5%".
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]?\\d+(?:[.,:/-]\\d+)*%?");

    public static boolean isSupportedLanguage(String code) {
        return Arrays.asList(LANGUAGE_CODES).contains(code);
    }
}
