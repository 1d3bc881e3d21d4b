/*
 * Maps English UI text to built-in translations for a few languages, chosen by a normalized
 * language code. translate picks one string map per code and tries an exact lookup first. If that
 * fails, it handles "Translate to" and "Translating to" texts, then a fixed list of prefixes whose
 * label is translated while the rest is kept, then " · "-joined labels translated piece by piece.
 * translateAll applies translate to each array element.
 */
package com.dw.communication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Localizer {

    // Fills the map from alternating key/value pairs; a trailing unpaired key is ignored.
    public static void putPairs(HashMap target, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            target.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * These three maps start empty, so translate returns text unchanged for ta, zh and hi until
     * entries are added, for example through putPairs.
     */
    public static final HashMap tamilStrings = new HashMap<>();
    public static final HashMap chineseStrings = new HashMap<>();
    public static final HashMap hindiStrings = new HashMap<>();

    // Looks up built-in UI translations for the target language; untranslated text is returned as is.
    public static String translate(String text, String targetLanguage) {
        if (text == null || text.isEmpty()) {
            // A null text becomes the empty string, and an empty text is returned as is, before
            // any language lookup.
            return text == null ? "" : text;
        }

        Map staticLang = null;
        // Matching ignores case and the default locale; any code other than the six below leaves
        // staticLang null, so the text comes back unchanged.
        String temp = LanguageUtils.normalizeLanguageCode(targetLanguage).toLowerCase(Locale.ROOT);
        if (temp.equals("ta")) {
            staticLang = tamilStrings;
        } else if (temp.equals("zh")) {
            staticLang = chineseStrings;
        } else if (temp.equals("hi")) {
            staticLang = hindiStrings;
        } else if (temp.equals("gu")) {
            staticLang = GujaratiStrings.strings;
        } else if (temp.equals("mr")) {
            staticLang = LocalizedStrings.translations;
        } else if (temp.equals("ko")) {
            staticLang = UiStrings.translations;
        }
        if (staticLang != null) {

        Object staticResult = staticLang.get(text);
        // An exact entry always wins over the pattern rules below.
        if (staticResult != null) return (String) staticResult;

        if (text.startsWith("Translate to ")) {
            String targetName = text.substring("Translate to ".length());
            String targetLabel = (String) staticLang.getOrDefault("Translate to", "Translate to");
            // For "Translate to Hindi", the result is the entry for "Translate to", a space, then
            // the entry for "Hindi"; each part falls back to its English text.
            return targetLabel + " " + (String) staticLang.getOrDefault(targetName, targetName);
        }

        if (text.startsWith("Translating to ")) {
            // Every "..." is removed, so "Translating to Hindi..." yields "Hindi". The recursive
            // call cannot loop, since "Translating..." does not start with "Translating to ".
            String targetName = text.substring("Translating to ".length()).replace("...", "");
            return translate("Translating...", targetLanguage)
                    + " " + (String) staticLang.getOrDefault(targetName, targetName);
        }

        // The first matching prefix wins, so the order of these checks matters only for text that
        // matches more than one.
        String translatedPrefixed = translatePrefixed(text, "Current version ", "Current version", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        translatedPrefixed = translatePrefixed(text, "App name: ", "App name", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        translatedPrefixed = translatePrefixed(text, "In Settings: ", "In Settings", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        translatedPrefixed = translatePrefixed(text, "Voice call ", "Voice call", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        translatedPrefixed = translatePrefixed(text, "Video call ", "Video call", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        translatedPrefixed = translatePrefixed(text, "Downloading ", "Downloading", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        translatedPrefixed = translatePrefixed(text, "Translation download paused. ", "Translation download paused", staticLang);
        if (translatedPrefixed != null) return translatedPrefixed;

        // Translate each segment of a " · "-separated label separately
        if (text.contains(" \u00B7 ")) {
            // The -1 limit keeps empty trailing segments, so the output has as many separators as
            // the input.
            String[] parts = text.split(" \u00B7 ", -1);
            StringBuilder output = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    output.append(" \u00B7 ");
                }
                output.append((String) staticLang.getOrDefault(parts[i], parts[i]));
            }
            return output.toString();
        }
        }
        return text;
    }

    public static String[] translateAll(String targetLanguage, String[] texts) {
        if (texts == null) {
            // A null array gives an empty array rather than null.
            return new String[0];
        }

        String[] translated = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            translated[i] = translate(texts[i], targetLanguage);
        }
        return translated;
    }

    public static String translatePrefixed(String text, String prefix, String englishLabel, Map staticLang) {
        if (!text.startsWith(prefix)) {
            // Null means "no match" and tells translate to try its next rule.
            return null;
        }

        String remainder = text.substring(prefix.length());
        // Only the label is translated and the remainder is kept verbatim. "App name: Foo" becomes
        // the entry for "App name" plus " Foo", dropping the colon, since the label has none.
        return (String) staticLang.getOrDefault(englishLabel, englishLabel) + " " + remainder;
    }
}
