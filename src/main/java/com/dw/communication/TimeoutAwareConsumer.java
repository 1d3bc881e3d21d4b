/*
 * Wraps an async result so it reaches the real listener only while the LanguageDetector still
 * treats the captured token as current. On delivery it removes the detector's pending timeout from
 * the main handler, so that timeout does not fire after the result arrives. Mode 0 forwards
 * download progress, and any other mode forwards suggested text.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class TimeoutAwareConsumer implements Consumer {
    public final int mode;
    public final LanguageDetector owner;
    /**
     * Token captured at construction and compared at delivery; it is never updated.
     */
    public final int token;
    public final Object target;

    public TimeoutAwareConsumer(LanguageDetector detector, int requestToken, Object sink, int mode) {
        this.mode = mode;
        this.owner = detector;
        this.token = requestToken;
        this.target = sink;
    }

    @Override
    public final void accept(Object value) {
        switch (this.mode) {
            case 0:
                ProgressListener listener = (ProgressListener) this.target;
                DownloadState payload = (DownloadState) value;
                LanguageDetector active = this.owner;
                int ourToken = this.token;
                // Results for a superseded request are dropped without notice.
                if (active.isCurrentRequest(ourToken)) {
                    active.mainHandler.removeCallbacks(active.timeoutRunnable);
                    // Progress is reported with both numeric values set to zero.
                    listener.onProgress(payload, 0L, 0L);
                }
                break;
            default:
                GrammarSuggestionConsumer consumer = (GrammarSuggestionConsumer) this.target;
                String suggestedText = (String) value;
                LanguageDetector detector = this.owner;
                int capturedToken = this.token;
                if (detector.isCurrentRequest(capturedToken)) {
                    Runnable timeout = detector.timeoutRunnable;
                    // Only this branch checks for a null timeout before removing it.
                    if (timeout != null) {
                        detector.mainHandler.removeCallbacks(timeout);
                    }
                    // requestId is incremented before the suggestion is passed on.
                    detector.requestId = detector.requestId + 1;
                    consumer.accept(suggestedText);
                    break;
                }
                break;
        }
    }
}
