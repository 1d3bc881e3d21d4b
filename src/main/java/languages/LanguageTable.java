package languages;

import app.languages.Languages;

/** Looks a language code up among the languages the on-device translation models cover. */
public final class LanguageTable {
    private LanguageTable() {
    }

    /** The code itself when a model language has it (as "pt", lower case), else null. */
    public static String find(String code) {
        return Languages.all().codes.contains(code) ? code : null;
    }
}
