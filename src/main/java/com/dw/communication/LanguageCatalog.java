/*
 * Holds a fixed catalog of eleven language codes, each mapped to three display strings, and lists
 * the entries with a chosen language first. The map is built once in the static block and wrapped
 * as unmodifiable, so its order is the order of the putLanguage calls.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LanguageCatalog {
    public static final Map languages;

    static {
        // LinkedHashMap keeps insertion order, so "en" is first whenever no other language is
        // moved ahead of it.
        LinkedHashMap map = new LinkedHashMap();
        putLanguage(map, "en", "English", "Eagle Communicator", "Professional communication, together.");
        putLanguage(map, "hi", "हिन्दी", "गरुड़ दूत", "दिल की बात, हर ज़ुबान में");
        putLanguage(map, "zh", "中文", "鹰使", "天涯若比邻");
        putLanguage(map, "ko", "한국어", "수리 전령", "말은 달라도, 마음은 하나");
        putLanguage(map, "ta", "தமிழ்", "கருட தூதுவன்", "யாதும் ஊரே யாவரும் கேளிர்");
        putLanguage(map, "gu", "ગુજરાતી", "ગરુડ દૂત", "તમારી વાત, સૌના દિલ સુધી");
        putLanguage(map, "mr", "मराठी", "गरुड दूत", "मनातलं, थेट मनापर्यंत");
        putLanguage(map, "ml", "മലയാളം", "ഗരുഡ ദൂത്", "അകലം അകലെ, മനസ്സ് അടുത്ത്");
        putLanguage(map, "te", "తెలుగు", "గరుడ దూత", "తీయని మాట, ప్రతి మనసుకి");
        putLanguage(map, "pa", "ਪੰਜਾਬੀ", "ਗਰੁੜ ਦੂਤ", "ਹਰ ਬੋਲੀ ਆਪਣੀ ਲੱਗੇ");
        putLanguage(map, "bn", "বাংলা", "গরুড় দূত", "কথা হোক প্রাণের ভাষায়");
        languages = Collections.unmodifiableMap(map);
    }

    /**
     * Putting a code a second time would replace its entry but keep the code's original position.
     */
    public static void putLanguage(LinkedHashMap map, String code, String name, String nativeName, String description) {
        map.put(code, new LanguageEntry(name, nativeName, description));
    }

    // The entry for the given language code is moved to the front
    public static List orderedLanguages(String code) {
        // For example, "ta" gives Tamil first, then en, hi, zh, ko, gu and the rest in catalog
        // order; a code not in the catalog leaves the order unchanged.
        String normalized = LanguageUtils.normalizeLanguageCode(code);
        ArrayList languageEntries = new ArrayList(languages.values());
        LanguageEntry lan = (LanguageEntry) languages.get(normalized);
        if (lan != null && languageEntries.remove(lan)) {
            languageEntries.add(0, lan);
        }
        return Collections.unmodifiableList(languageEntries);
    }
}
