package mlcommon;

import mltime.Stopwatches;
import mltranslate.TranslatorListener;

/**
 * Loads the models of one translator from the model store, telling the listener; the stopwatch
 * was started when the translator was made.
 */
public final class TranslatorLoader {

    public final Object translator;
    public final Object store;
    public final TranslatorListener listener;
    public final Stopwatches stopwatch;

    public TranslatorLoader(Object translator, Object store, TranslatorListener listener, Stopwatches stopwatch) {
        this.translator = translator;
        this.store = store;
        this.listener = listener;
        this.stopwatch = stopwatch;
    }
}
