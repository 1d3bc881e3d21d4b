package mltranslate;

/** Hears the model loading of one translator; kind 0 is the translator's own listener. */
public final class TranslatorListener {

    public final Object translator;
    public final int kind;

    public TranslatorListener(Object translator, int kind) {
        this.translator = translator;
        this.kind = kind;
    }
}
