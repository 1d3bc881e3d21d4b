/*
 * Holds the language list offered for selection and helpers that reduce a locale tag to its base
 * code and map that code to an English language name.
 */
package com.dw.communication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class LanguageUtils {
    /**
     * Parallel to LANGUAGE_NAMES: the same index gives a code and its native-script label.
     */
    public static final String[] LANGUAGE_CODES = {
            "en", "zh", "hi", "ta",
            "gu", "mr", "ko"
    };
    public static final String[] LANGUAGE_NAMES = {
            "English", "中文 (Chinese)",
            "हिन्दी (Hindi)", "தமிழ் (Tamil)",
            "ગુજરાતી (Gujarati)", "मराठी (Marathi)",
            "한국어 (Korean)"};

    private static final Set<String> LOCAL_TRANSLATED_MESSAGE_LANGUAGES = new HashSet<>(Arrays.asList("hi", "ta", "te", "kn", "ml", "mr", "bn", "gu", "pa", "ur", "or", "as"));

    /**
     * Lower-cases and trims, then cuts at the first dash found after at least one character:
     * "pt-BR" gives "pt" and "-x" stays whole. A null or blank value gives "en".
     */
    public static String normalizeLanguageCode(String language) {
        String code = language == null ? "" : language.trim().toLowerCase(Locale.US);
        int dash = code.indexOf('-');
        if (dash > 0) code = code.substring(0, dash);
        return code.isEmpty() ? "en" : code;
    }

    /**
     * Names are in English, unlike LANGUAGE_NAMES; any code not listed, "en" included, returns
     * "English".
     */
    public static String languageDisplayName(String language) {
        String code = normalizeLanguageCode(language);
        if ("hi".equals(code)) return "Hindi";
        if ("ta".equals(code)) return "Tamil";
        if ("te".equals(code)) return "Telugu";
        if ("kn".equals(code)) return "Kannada";
        if ("ml".equals(code)) return "Malayalam";
        if ("gu".equals(code)) return "Gujarati";
        if ("bn".equals(code)) return "Bengali";
        if ("pa".equals(code)) return "Punjabi";
        if ("mr".equals(code)) return "Marathi";
        if ("ur".equals(code)) return "Urdu";
        if ("or".equals(code)) return "Odia";
        if ("as".equals(code)) return "Assamese";
        if ("ne".equals(code)) return "Nepali";
        if ("zh".equals(code)) return "Chinese";
        if ("ko".equals(code)) return "Korean";
        if ("id".equals(code) || "ms".equals(code)) return "Indonesian";
        return "English";
    }
}
