/*
 * Handles a failed translation-language download for one language and attempt number. Failures
 * from an attempt that the TranslationManager no longer treats as current are ignored. From
 * attempt 3 onward it stops and reports failure with the error's message. Earlier attempts report
 * progress and post a TranslationDownloadRetryTask on the main handler after a delay.
 */
package com.dw.communication;


import app.webview.FailureListener;

public final class TranslationDownloadRetry implements FailureListener {
    public final TranslationManager owner;
    public final String language;
    public final int languageId;
    public final int attempt;
    public final l5.b_2 callback;

    public TranslationDownloadRetry(int languageId, int attempt, TranslationManager owner, String language, l5.b_2 callback) {
        this.owner = owner;
        this.language = language;
        this.languageId = languageId;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception error) {
        TranslationManager owner = this.owner;
        int languageId = this.languageId;
        String language = this.language;
        // This guard drops a failure that arrives after another attempt or language has taken
        // over.
        if (owner.isCurrentAttempt(languageId, language)) {
            int attempt = this.attempt;
            boolean success;
            // Attempts 3 and higher end preparation as unsuccessful. Lower attempts wait attempt ×
            // 5000 ms before the retry, so attempt 1 waits 5000 ms and attempt 2 waits 10000 ms.
            if (attempt >= 3) {
                String message;
                success = false;
                if (error.getMessage() == null) {
                    // A default text is used when the exception carries no message, so
                    // finishPreparation never gets a null message.
                    message = "Translation language download paused.";
                } else {
                    message = error.getMessage();
                }

                owner.finishPreparation(language, languageId, success, message);
            } else {
                owner.notifyProgress(language, "Retrying translation download...", true, false);
                // Back off longer with each attempt
                owner.mainHandler.postDelayed(new TranslationDownloadRetryTask(languageId, attempt, owner, language, this.callback), (long)attempt * 5000L);
            }
        }
    }
}
