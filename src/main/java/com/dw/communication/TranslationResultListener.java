/*
 * Handles the text result for one speech segment of a CallService. Stale results are dropped, and
 * an empty first attempt is retried once after 350 ms. Otherwise the segment is claimed and the
 * result or failure goes to the listener; if saveHistory is set, it is recorded and queued for
 * speaking. The next request is then started.
 */
package com.dw.communication;

import android.os.SystemClock;

import java.util.ArrayDeque;

public final class TranslationResultListener implements TextResultListener {
    public final CallService session;
    public final int requestId;
    public final int attempt;
    public final SpeechRequest segment;
    public final String sourceLang;
    public final String targetLang;
    public final boolean saveHistory;
    public final boolean reviewed;

    public TranslationResultListener(int requestId, int attempt, SpeechRequest segment, CallService session, String sourceLang, String targetLang, boolean saveHistory, boolean reviewed) {
        this.session = session;
        this.requestId = requestId;
        this.attempt = attempt;
        this.segment = segment;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.saveHistory = saveHistory;
        this.reviewed = reviewed;
    }

    @Override
    public final void onTextReady(String text, String language, boolean isFinal) {
        CallService session = this.session;
        int requestId = this.requestId;
        int attempt = this.attempt;
        SpeechRequest segment = this.segment;
        String sourceLang = this.sourceLang;
        String targetLang = this.targetLang;
        boolean saveHistory = this.saveHistory;
        boolean reviewed = this.reviewed;
        // A result is stale when the session has closed or a newer sessionId has replaced this
        // request.
        if (session.closed || requestId != session.sessionId) {
            return;
        }
        String normalized = text == null ? "" : text.trim();
        // An empty first attempt is retried after a short delay.
        if (attempt == 0 && (normalized == null || normalized.trim().isEmpty())) {
            session.handler.postDelayed(new RetryRunnable(requestId, attempt, segment, session, sourceLang, targetLang, saveHistory, reviewed), 350L);
            return;
        }
        MessageThrottle throttle = session.sessionState;
        synchronized (throttle) {
            // Only the segment still recorded as lastEntry is processed. Clearing it claims the
            // segment, so a second callback for the same segment returns here.
            if (throttle.lastEntry != segment) {
                return;
            }
            throttle.lastEntry = null;
            throttle.lastSeen = 0L;
        }
        session.cancelSessionTimeout(segment);
        SpeechCallback listener = session.listener;
        // An empty result after the retry is a warning while reconnecting and an error otherwise.
        // The queue still moves on.
        if (normalized.isEmpty()) {
            if (listener != null) {
                if (session.reconnecting) {
                    listener.onWarning("Translation is unavailable for this sentence. Tap retry when the language is ready.");
                } else {
                    listener.onError("Translation is unavailable for this sentence. Tap retry when the language is ready.");
                }
            }
            session.startNextRequest(requestId);
            return;
        }
        if (listener != null) {
            // The listener gets the segment's source text, the translation and the reported
            // language.
            listener.onTranslation(segment.text, normalized, language);
        }
        if (saveHistory) {
            MessageThrottle recentResults = session.sessionState;
            synchronized (recentResults) {
                String signature = MessageThrottle.normalize(normalized);
                if (!signature.isEmpty()) {
                    long now = SystemClock.uptimeMillis();
                    recentResults.pruneExpired(now);
                    recentResults.cooldowns.addLast(new FileEntry(now, signature));
                    // Keeps the cooldown history at most maxEntries + maxRepeats + 2 entries long,
                    // dropping the oldest first.
                    while (recentResults.cooldowns.size() > recentResults.maxEntries + recentResults.maxRepeats + 2) {
                        recentResults.cooldowns.removeFirst();
                    }
                }
            }
            ResultQueue resultQueue = session.resultQueue;
            synchronized (resultQueue) {
                String cleanText = normalized.trim();
                if (!cleanText.isEmpty()) {
                    // A blank target language is stored as "English". queuedChars tracks the
                    // queued characters for trim.
                    QueuedResult item = new QueuedResult(cleanText, targetLang != null && !targetLang.trim().isEmpty() ? targetLang.trim() : "English", reviewed);
                    ((ArrayDeque) resultQueue.items).addLast(item);
                    // queuedChars grows by the trimmed length before trim() runs.
                    resultQueue.queuedChars += cleanText.length();
                    resultQueue.trim();
                }
            }
            // When history is saved, scheduleSpeak runs and then startNextRequest.
            session.scheduleSpeak(requestId);
        }
        // Reached for every non-empty result, whether or not history is saved.
        session.startNextRequest(requestId);
    }
}
