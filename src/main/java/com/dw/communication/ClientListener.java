package com.dw.communication;

/**
 * Receives what a live speech session reports: recognized text as it comes in, translations,
 * level, status, warnings and errors.
 */
public interface ClientListener {
    void deliverText(String text);

    void onEndOfSpeech();

    void onError(String message);

    void onErrorText(String message);

    void onPartialText(String text);

    void onProgress(int percent);

    void onResult(String text);

    void onRmsChanged(float rmsDb);

    void onStatus(String status);

    void onTextResult(String text, boolean finalResult);

    void onTranscript(String text, boolean finalResult);

    void onTranslation(String original, String translated, String tier);

    void showError(String message);

    void showListening();

    void showNotice(String message);

    void showReconnecting(String message);

    void showStatus(String status);

    void showTranslating();

    void showWarning(String message);
}
