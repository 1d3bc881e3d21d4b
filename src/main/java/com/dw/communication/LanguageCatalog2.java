package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Static catalogue of selectable languages, grouped by region. */
public abstract class LanguageCatalog2 {
    /**
     * Order here is the order of getNames and of each region list. The third argument is null for
     * some entries.
     */
    public static final List languages = Collections.unmodifiableList(
            Arrays.asList(
                    new Language("English", "English", "en", LanguageGroup.ENGLISH),

                    new Language("Hindi", "\u0939\u093f\u0928\u094d\u0926\u0940", "hi", LanguageGroup.INDIAN),
                    new Language("Tamil", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "ta", LanguageGroup.INDIAN),
                    new Language("Telugu", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41", "te", LanguageGroup.INDIAN),
                    new Language("Kannada", "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1", "kn", LanguageGroup.INDIAN),
                    new Language("Malayalam", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02", null, LanguageGroup.INDIAN),
                    new Language("Marathi", "\u092e\u0930\u093e\u0920\u0940", "mr", LanguageGroup.INDIAN),
                    new Language("Bengali", "\u09ac\u09be\u0982\u09b2\u09be", "bn", LanguageGroup.INDIAN),
                    new Language("Gujarati", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "gu", LanguageGroup.INDIAN),
                    new Language("Punjabi", "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", null, LanguageGroup.INDIAN),
                    new Language("Urdu", "\u0627\u0631\u062f\u0648", "ur", LanguageGroup.INDIAN),
                    new Language("Odia", "\u0b13\u0b21\u0b3c\u0b3f\u0b06", null, LanguageGroup.INDIAN),
                    new Language("Assamese", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be", null, LanguageGroup.INDIAN),
                    new Language("Bodo", "\u092c\u0921\u093c\u094b", null, LanguageGroup.INDIAN),
                    new Language("Dogri", "\u0921\u094b\u0917\u0930\u0940", null, LanguageGroup.INDIAN),
                    new Language("Kashmiri", "\u06a9\u0672\u0634\u064f\u0631", null, LanguageGroup.INDIAN),
                    new Language("Konkani", "\u0915\u094b\u0902\u0915\u0923\u0940", null, LanguageGroup.INDIAN),
                    new Language("Maithili", "\u092e\u0948\u0925\u093f\u0932\u0940", null, LanguageGroup.INDIAN),
                    new Language("Manipuri", "\uabc3\uabe4\uabc7\uabe9 \uabc2\uabe3\uabdf", null, LanguageGroup.INDIAN),
                    new Language("Sanskrit", "\u0938\u0902\u0938\u094d\u0915\u0943\u0924\u092e\u094d", null, LanguageGroup.INDIAN),
                    new Language("Santali", "\u1c65\u1c5f\u1c71\u1c5b\u1c5f\u1c72\u1c64", null, LanguageGroup.INDIAN),
                    new Language("Sindhi", "\u0633\u0646\u068c\u064a", null, LanguageGroup.INDIAN),

                    new Language("Chinese", "\u4e2d\u6587", "zh", LanguageGroup.ASIAN),
                    new Language("Korean", "\ud55c\uad6d\uc5b4", "ko", LanguageGroup.ASIAN),
                    new Language("Japanese", "\u65e5\u672c\u8a9e", "ja", LanguageGroup.ASIAN),
                    new Language("Indonesian", "Bahasa Indonesia", "id", LanguageGroup.ASIAN),
                    new Language("Vietnamese", "Ti\u1ebfng Vi\u1ec7t", "vi", LanguageGroup.ASIAN),
                    new Language("Thai", "\u0e44\u0e17\u0e22", "th", LanguageGroup.ASIAN),
                    new Language("Nepali", "\u0928\u0947\u092a\u093e\u0932\u0940", null, LanguageGroup.ASIAN),

                    new Language("Spanish", "Espa\u00f1ol", "es", LanguageGroup.EUROPEAN),
                    new Language("French", "Fran\u00e7ais", "fr", LanguageGroup.EUROPEAN),
                    new Language("German", "Deutsch", "de", LanguageGroup.EUROPEAN),
                    new Language("Portuguese", "Portugu\u00eas", "pt", LanguageGroup.EUROPEAN),
                    new Language("Russian", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "ru", LanguageGroup.EUROPEAN),
                    new Language("Turkish", "T\u00fcrk\u00e7e", "tr", LanguageGroup.EUROPEAN),
                    new Language("Italian", "Italiano", "it", LanguageGroup.EUROPEAN),
                    new Language("Dutch", "Nederlands", "nl", LanguageGroup.EUROPEAN),
                    new Language("Polish", "Polski", "pl", LanguageGroup.EUROPEAN),
                    new Language("Ukrainian", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430", "uk", LanguageGroup.EUROPEAN),

                    new Language("Arabic", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "ar", LanguageGroup.OTHERS),
                    new Language("Persian", "\u0641\u0627\u0631\u0633\u06cc", "fa", LanguageGroup.OTHERS),
                    new Language("Swahili", "Kiswahili", "sw", LanguageGroup.OTHERS)));

    /**
     * Matches on the version field, ignoring case and surrounding spaces. Null, empty or unmatched
     * input returns null.
     */
    public static Language findByName(String voiceName) {
        // Locale.US keeps lower-casing independent of the device locale.
        final String mappedCode = (voiceName == null ? "" : voiceName.trim()).toLowerCase(Locale.US);
        if (mappedCode.isEmpty()) return null;
        for (Language language : (List<Language>) languages) if (language.version.toLowerCase(Locale.US).equals(mappedCode)) return language;
        return null;
    }

    /**
     * Returns a new array on every call, in catalogue order, one entry per language.
     */
    public static String[] getNames() {
        final List languageList = languages;
        String[] names = new String[languageList.size()];
        for (int i = 0; i < languageList.size(); i++) names[i] = ((Language) languageList.get(i)).version;
        return names;
    }

    /**
     * Compares by identity, so each LanguageGroup constant selects its own entries in catalogue
     * order; an unused group gives an empty list.
     */
    public static ArrayList getByRegion(LanguageGroup channel) {
        ArrayList result = new ArrayList();
        for (Language language : (List<Language>) languages) {
            if (language.channel == channel) result.add(language);
        }
        return result;
    }
}
