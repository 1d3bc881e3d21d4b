package mltranslate;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

/** Hears the model loading of one translator; kind 0 is the translator's own listener. */
public final class TranslatorListener {

    public final TranslatorImpl translator;
    public final int kind;

    public TranslatorListener(TranslatorImpl translator, int kind) {
        this.translator = translator;
        this.kind = kind;
    }
}
