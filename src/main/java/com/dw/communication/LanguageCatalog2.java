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
                    new ReleaseInfo("English", "English", "en", Region.ENGLISH),

                    new ReleaseInfo("Hindi", "\u0939\u093f\u0928\u094d\u0926\u0940", "hi", Region.INDIAN),
                    new ReleaseInfo("Tamil", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "ta", Region.INDIAN),
                    new ReleaseInfo("Telugu", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41", "te", Region.INDIAN),
                    new ReleaseInfo("Kannada", "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1", "kn", Region.INDIAN),
                    new ReleaseInfo("Malayalam", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02", null, Region.INDIAN),
                    new ReleaseInfo("Marathi", "\u092e\u0930\u093e\u0920\u0940", "mr", Region.INDIAN),
                    new ReleaseInfo("Bengali", "\u09ac\u09be\u0982\u09b2\u09be", "bn", Region.INDIAN),
                    new ReleaseInfo("Gujarati", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "gu", Region.INDIAN),
                    new ReleaseInfo("Punjabi", "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", null, Region.INDIAN),
                    new ReleaseInfo("Urdu", "\u0627\u0631\u062f\u0648", "ur", Region.INDIAN),
                    new ReleaseInfo("Odia", "\u0b13\u0b21\u0b3c\u0b3f\u0b06", null, Region.INDIAN),
                    new ReleaseInfo("Assamese", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be", null, Region.INDIAN),
                    new ReleaseInfo("Bodo", "\u092c\u0921\u093c\u094b", null, Region.INDIAN),
                    new ReleaseInfo("Dogri", "\u0921\u094b\u0917\u0930\u0940", null, Region.INDIAN),
                    new ReleaseInfo("Kashmiri", "\u06a9\u0672\u0634\u064f\u0631", null, Region.INDIAN),
                    new ReleaseInfo("Konkani", "\u0915\u094b\u0902\u0915\u0923\u0940", null, Region.INDIAN),
                    new ReleaseInfo("Maithili", "\u092e\u0948\u0925\u093f\u0932\u0940", null, Region.INDIAN),
                    new ReleaseInfo("Manipuri", "\uabc3\uabe4\uabc7\uabe9 \uabc2\uabe3\uabdf", null, Region.INDIAN),
                    new ReleaseInfo("Sanskrit", "\u0938\u0902\u0938\u094d\u0915\u0943\u0924\u092e\u094d", null, Region.INDIAN),
                    new ReleaseInfo("Santali", "\u1c65\u1c5f\u1c71\u1c5b\u1c5f\u1c72\u1c64", null, Region.INDIAN),
                    new ReleaseInfo("Sindhi", "\u0633\u0646\u068c\u064a", null, Region.INDIAN),

                    new ReleaseInfo("Chinese", "\u4e2d\u6587", "zh", Region.ASIAN),
                    new ReleaseInfo("Korean", "\ud55c\uad6d\uc5b4", "ko", Region.ASIAN),
                    new ReleaseInfo("Japanese", "\u65e5\u672c\u8a9e", "ja", Region.ASIAN),
                    new ReleaseInfo("Indonesian", "Bahasa Indonesia", "id", Region.ASIAN),
                    new ReleaseInfo("Vietnamese", "Ti\u1ebfng Vi\u1ec7t", "vi", Region.ASIAN),
                    new ReleaseInfo("Thai", "\u0e44\u0e17\u0e22", "th", Region.ASIAN),
                    new ReleaseInfo("Nepali", "\u0928\u0947\u092a\u093e\u0932\u0940", null, Region.ASIAN),

                    new ReleaseInfo("Spanish", "Espa\u00f1ol", "es", Region.EUROPEAN),
                    new ReleaseInfo("French", "Fran\u00e7ais", "fr", Region.EUROPEAN),
                    new ReleaseInfo("German", "Deutsch", "de", Region.EUROPEAN),
                    new ReleaseInfo("Portuguese", "Portugu\u00eas", "pt", Region.EUROPEAN),
                    new ReleaseInfo("Russian", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "ru", Region.EUROPEAN),
                    new ReleaseInfo("Turkish", "T\u00fcrk\u00e7e", "tr", Region.EUROPEAN),
                    new ReleaseInfo("Italian", "Italiano", "it", Region.EUROPEAN),
                    new ReleaseInfo("Dutch", "Nederlands", "nl", Region.EUROPEAN),
                    new ReleaseInfo("Polish", "Polski", "pl", Region.EUROPEAN),
                    new ReleaseInfo("Ukrainian", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430", "uk", Region.EUROPEAN),

                    new ReleaseInfo("Arabic", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "ar", Region.OTHERS),
                    new ReleaseInfo("Persian", "\u0641\u0627\u0631\u0633\u06cc", "fa", Region.OTHERS),
                    new ReleaseInfo("Swahili", "Kiswahili", "sw", Region.OTHERS)));

    /**
     * Matches on the version field, ignoring case and surrounding spaces. Null, empty or unmatched
     * input returns null.
     */
    public static ReleaseInfo findByName(String voiceName) {
        // Locale.US keeps lower-casing independent of the device locale.
        final String mappedCode = (voiceName == null ? "" : voiceName.trim()).toLowerCase(Locale.US);
        if (mappedCode.isEmpty()) return null;
        for (ReleaseInfo language : (List<ReleaseInfo>) languages) if (language.version.toLowerCase(Locale.US).equals(mappedCode)) return language;
        return null;
    }

    /**
     * Returns a new array on every call, in catalogue order, one entry per language.
     */
    public static String[] getNames() {
        final List languageList = languages;
        String[] names = new String[languageList.size()];
        for (int i = 0; i < languageList.size(); i++) names[i] = ((ReleaseInfo) languageList.get(i)).version;
        return names;
    }

    /**
     * Compares by identity, so each Region constant selects its own entries in catalogue
     * order; an unused group gives an empty list.
     */
    public static ArrayList getByRegion(Region channel) {
        ArrayList result = new ArrayList();
        for (ReleaseInfo language : (List<ReleaseInfo>) languages) {
            if (language.channel == channel) result.add(language);
        }
        return result;
    }
}
