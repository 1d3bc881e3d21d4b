package translate;

import app.languages.LanguageModel;

/** Names the files of the translation models. */
public final class ChangeWatcher {

  /** The file name of a language's model: its pair with English, e.g. "de_en". */
  public static String modelFileName(String language) {
    return new LanguageModel(language).pairName();
  }
}
