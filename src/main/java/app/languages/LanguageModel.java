package app.languages;

import app.models.BaseModel;

/** The translation model of one language; every model pairs its language with English. */
public final class LanguageModel extends BaseModel {

    public final String language;

    public LanguageModel(String language) {
        this.language = language;
    }

    /** The two languages in alphabetical order joined by "_", e.g. "de_en" or "en_fr". */
    public String pairName() {
        return language.compareTo("en") < 0 ? language + "_en" : "en_" + language;
    }

    @Override
    public String getModelName() {
        return pairName();
    }
}
