/*
 * Receives SpeechRecognizer callbacks for one recognizer session of a CallService and turns them
 * into listener events, timeouts and restarts. Every callback that acts first checks
 * isActiveSession, so events from a recognizer or session id the owner has since replaced, or from
 * a closed owner, are dropped. onError builds a RetryPolicy from the error code and the owner's
 * reconnecting, on-device and retry-count state, reports it, then either destroys the recognizer
 * or schedules a restart. Final text goes through the owner's MessageThrottle, and speech events
 * keep resetting the owner's timeout.
 */
package com.dw.communication;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

public final class VoiceRecognitionListener implements RecognitionListener {
    public final CallService owner;
    public final SpeechRecognizer recognizer;
    public final int sessionId;

    public VoiceRecognitionListener(CallService owner,
                                     SpeechRecognizer recognizer, int sessionId) {
        this.owner = owner;
        this.recognizer = recognizer;
        this.sessionId = sessionId;
    }

    /** Callbacks from a replaced or closed recognizer session are ignored. */
    public final boolean isActiveSession() {
        // All five conditions must hold. A null recognizer never matches, even when
        // owner.recognizer is also null.
        return recognizer != null
                && recognizer == owner.recognizer
                && sessionId == owner.sessionId
                && !owner.closed
                && owner.listener != null;
    }

    @Override public final void onError(int error) {
        if (!isActiveSession()) return;
        owner.listening = false;
        owner.cancelTimeout();
        SpeechCallback callback = owner.listener;
        boolean reconnect = owner.reconnecting;
        boolean onDevice = owner.onDeviceRecognizer;
        int retries = owner.retryCount;
        RetryPolicy policy;
        // Permission and language errors are handled the same whether or not the owner is
        // reconnecting; only a language error on an on-device recognizer during a reconnect gets a
        // backoff of at least 400 ms.
        if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            policy = new RetryPolicy(true, false, true, false, 0,
                    "Microphone permission is needed.");
        } else if (error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED
                || error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE) {
            if (reconnect && onDevice) {
                policy = new RetryPolicy(false, false, true, true,
                        Math.max(400, RetryPolicy.computeBackoff(400, retries)),
                        "Voice recognition is switching to a backup recognizer.");
            } else {
                policy = new RetryPolicy(true, false, true, false, 0,
                        "This language isn't available for voice recognition on this phone.");
            }
        } else if (!reconnect) {
            String tag;
            if (error == SpeechRecognizer.ERROR_NO_MATCH) tag = "I could not understand that. Try again.";
            else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) tag = "No speech was heard. Try again.";
            else if (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT || error == SpeechRecognizer.ERROR_NETWORK) tag = "Voice recognition needs a connection on this phone.";
            else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) tag = "Voice recognition is busy. Try again in a moment.";
            else if (error == SpeechRecognizer.ERROR_AUDIO || error == SpeechRecognizer.ERROR_CLIENT) tag = "Call subtitles can't open a second microphone while the call is using it.";
            else tag = "Voice recognition could not start. Please try again.";
            policy = new RetryPolicy(true, false, true, false, 0, tag);
        } else if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            policy = new RetryPolicy(false, true, false, false, 120, "");
        } else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            policy = new RetryPolicy(false, false, true, false,
                    RetryPolicy.computeBackoff(1200, retries), "Voice recognition is reconnecting.");
        } else {
            // A fallback is requested only for on-device recognizers, after at least one retry,
            // and only for audio or client errors.
            boolean fallback = onDevice && retries >= 1
                    && (error == SpeechRecognizer.ERROR_AUDIO
                    || error == SpeechRecognizer.ERROR_CLIENT);
            // Network errors back off from 800 ms, and the other remaining errors from 500 ms,
            // each scaled by the retry count.
            long base = (error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT
                    || error == SpeechRecognizer.ERROR_NETWORK) ? 800L : 500L;
            policy = new RetryPolicy(false, false, true, fallback,
                    RetryPolicy.computeBackoff(base, retries), "Voice recognition is reconnecting.");
        }
        if (callback != null) {
            // With allowCellular set the listener only gets a state update. Otherwise, while
            // reconnecting without allowWifi, it hears onReconnecting, and in every other case
            // onError.
            if (policy.allowCellular) owner.updateListenerState(callback);
            else if (owner.reconnecting && !policy.allowWifi) callback.onReconnecting(policy.tag);
            else callback.onError(policy.tag);
        }
        int currentSessionId = owner.sessionId;
        // allowWifi ends the attempt: reconnecting is cleared, the recognizer is destroyed and no
        // restart is scheduled.
        if (policy.allowWifi) {
            owner.reconnecting = false;
            owner.destroyRecognizer();
            return;
        }
        if (policy.persistent) owner.forceOnline = true;
        // Quiet restarts (allowCellular) do not count as retries, so they do not grow the backoff.
        if (!policy.allowCellular) owner.retryCount++;
        if (policy.requireCharging) owner.destroyRecognizer();
        owner.scheduleRestart(policy.timeoutMillis, currentSessionId);
    }

    @Override public final void onResults(Bundle results) {
        if (!isActiveSession()) return;
        owner.listening = false;
        owner.cancelTimeout();
        String text = CallService.extractTopResult(results);
        SpeechCallback callback = owner.listener;
        int currentSessionId = owner.sessionId;
        // Empty final text still schedules a restart after 120 ms, so listening continues after a
        // silent result.
        if (text.isEmpty()) {
            if (callback != null) {
                if (owner.reconnecting) owner.updateListenerState(callback);
                else callback.onError("I could not hear a complete sentence.");
            }
            owner.scheduleRestart(120, currentSessionId);
            return;
        }
        // Only state 1 delivers the text as a final original and starts the next request, and
        // state 3 only warns. Any other state just restarts listening, with the restart scheduled
        // before the next request starts.
        int state = owner.sessionState.submit(text);
        if (callback != null && state == 1) {
            CallService.onResultsReceived(owner, text, true);
            callback.onOriginal(text, true);
        }
        if (callback != null && state == 3) {
            callback.onWarning("Translation is catching up. Please pause briefly.");
        }
        owner.scheduleRestart(120, currentSessionId);
        if (state == 1) owner.startNextRequest(currentSessionId);
    }

    @Override public final void onPartialResults(Bundle partialResults) {
        if (!isActiveSession()) return;
        // Each partial result pushes the timeout back to 30 seconds.
        owner.scheduleTimeout(30000L, owner.sessionId);
        String text = CallService.extractTopResult(partialResults);
        MessageThrottle throttle = owner.sessionState;
        // The duplicate check and the update of lastResult happen under the throttle's lock.
        // Delivery happens after the lock is released.
        synchronized (throttle) {
            String normalized = MessageThrottle.normalize(text);
            // Skip empty, repeated or already delivered partial text.
            if (normalized.isEmpty() || normalized.equals(throttle.lastResult)
                    || throttle.containsEntry(normalized)) {
                return;
            }
            throttle.lastResult = normalized;
        }
        if (owner.listener != null) {
            CallService.onResultsReceived(owner, text, true);
            owner.listener.onOriginal(text, false);
        }
    }

    @Override public final void onReadyForSpeech(Bundle params) {
        if (!isActiveSession()) return;
        // A recognizer that became ready resets the retry count, so the next failure backs off
        // from its base delay.
        owner.retryCount = 0;
        owner.scheduleTimeout(30000L, owner.sessionId);
    }

    @Override public final void onBeginningOfSpeech() {
        if (!isActiveSession()) return;
        owner.scheduleTimeout(30000L, owner.sessionId);
        CallService.onResultsReceived(owner, "", false);
    }

    @Override public final void onRmsChanged(float rmsDb) {
        if (isActiveSession()) {
            SpeechCallback callback = owner.listener;
            if (callback != null) {
                callback.onLevel(rmsDb);
            }
        }
    }

    /**
     * Raw audio buffers are not used.
     */
    @Override public final void onBufferReceived(byte[] buffer) {}

    @Override public final void onEndOfSpeech() {
        if (!isActiveSession()) return;
        // After speech ends, the timeout shortens to 7 seconds while the final results are
        // awaited.
        owner.scheduleTimeout(7000L, owner.sessionId);
        SpeechCallback callback = owner.listener;
        if (callback != null) {
            callback.onEndOfSpeech();
        }
        owner.scheduleSpeak(owner.sessionId);
    }

    /**
     * Extra recognizer events are not used.
     */
    @Override public final void onEvent(int eventType, Bundle params) {}
}
