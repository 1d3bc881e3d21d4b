package com.dw.communication;

/**
 * Hears what live speech translation does: listening state, recognized text, translations,
 * warnings and errors. Each listener takes the events it shows; the others do nothing.
 */
public interface SpeechCallback {
    default void onStart() {}

    default void onListening() {}

    default void onLevel(float level) {}

    default void onVoiceState(int kind) {}

    default void setVoiceDescription(String text) {}

    default void onPartial(String partialOriginal) {}

    default void onOriginal(String original, boolean preserveStatus) {}

    default void onTranscript(String text, boolean approved) {}

    default void onTranslating() {}

    /** TranslationResultListener's name for a finished sentence; the live translator (Speech) takes it as onResult. */
    default void onTranslation(String sourceText, String translation, String tier) { onResult(sourceText, translation, tier); }

    default void onResult(String original, String translated, String tierCode) {}

    default void onResult(String spokenText) {}

    default void onProgress(int granularity) {}

    default void onWarning(String text) {}

    default void onReconnecting(String text) {}

    default void onError(String text) {}

    default void onEndOfSpeech() {}
}
