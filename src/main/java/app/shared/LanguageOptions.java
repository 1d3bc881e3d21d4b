package app.shared;

import app.telemetry.NamePair;

/** The source and target language of a translation, as logged. */
public final class LanguageOptions {

    public final NamePair languages;

    public LanguageOptions(NamePair languages) {
        this.languages = languages;
    }
}
