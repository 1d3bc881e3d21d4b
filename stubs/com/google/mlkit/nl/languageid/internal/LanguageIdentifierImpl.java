// Stand-in for ML Kit's LanguageIdentifierImpl (com.google.mlkit.nl.languageid.internal), whose
// identification model cannot be had here. It answers from the text's script: a script used by one
// language gives that language's code, anything else "und" (undetermined), as ML Kit does when it
// cannot tell.
package com.google.mlkit.nl.languageid.internal;

import java.io.Closeable;
import java.util.concurrent.Executor;

import app.webview.OptionalTask;

public class LanguageIdentifierImpl implements Closeable {
    public static final String UNDETERMINED = "und";

    private final Executor executor;
    private volatile boolean closed;

    public LanguageIdentifierImpl(Executor executor) {
        this.executor = executor;
    }

    /** Identifies the language of the text on the identifier's executor. */
    public OptionalTask identify(String text) {
        return identify(text, new OptionalTask());
    }

    /** The same as identify, as the Play services task (e3.q_2) that the ML Kit code chains on. */
    public e3.q_2 g(String text) {
        return (e3.q_2) identify(text, new e3.q_2());
    }

    private OptionalTask identify(String text, OptionalTask task) {
        if (closed) {
            task.setException(new IllegalStateException("Language identifier has been closed"));
            return task;
        }
        executor.execute(() -> task.setResult(languageOf(text)));
        return task;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** The language of the first letter whose script belongs to one language. */
    static String languageOf(String text) {
        boolean kana = false;
        boolean han = false;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (!Character.isLetter(codePoint)) continue;
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            switch (script) {
                case HIRAGANA:
                case KATAKANA:
                    kana = true;
                    break;
                case HAN:
                    han = true;
                    break;
                case HANGUL:
                    return "ko";
                case CYRILLIC:
                    return "ru";
                case ARABIC:
                    return "ar";
                case DEVANAGARI:
                    return "hi";
                case THAI:
                    return "th";
                case GREEK:
                    return "el";
                case HEBREW:
                    return "iw";
                case BENGALI:
                    return "bn";
                case TAMIL:
                    return "ta";
                case TELUGU:
                    return "te";
                case GUJARATI:
                    return "gu";
                case KANNADA:
                    return "kn";
                case GEORGIAN:
                    return "ka";
                case ARMENIAN:
                    return "hy";
                default:
                    break;
            }
        }
        if (kana) return "ja";
        if (han) return "zh";
        return UNDETERMINED;
    }
}
