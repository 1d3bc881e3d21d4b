/*
 * Relays the outcome of a readiness check for one language key to a BooleanCallback, while keeping
 * the TranslationManager's ready state and preparation in step. A ready state change answers true
 * at once. Otherwise the listener waits under the key while preparation starts. A success result
 * records readiness and restarts preparation when the value is false, and a failure marks the key
 * not ready, restarts preparation and answers false.
 */
package com.dw.communication;

import ai.onnxruntime.a_2;
import app.webview.ActionCallback;
import app.webview.FailureListener;

import java.util.List;

public final class PendingLoadCallback implements StateListener, ActionCallback, FailureListener {
    public final TranslationManager target;
    public final BooleanCallback listener;
    public final String key;

    public PendingLoadCallback(TranslationManager target, BooleanCallback listener, String key) {
        this.target = target;
        this.listener = listener;
        this.key = key;
    }

    /**
     * Identical to the other constructor except that the last two parameters are swapped.
     */
    public PendingLoadCallback(TranslationManager target, String key, BooleanCallback listener) {
        this.target = target;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onStateChanged(boolean ready) {
        TranslationManager target = this.target;
        BooleanCallback listener = this.listener;
        String key = this.key;
        if (ready) {
            listener.onResult(true);
            return;
        }
        // The listener is added while holding the preparingLanguages lock, and the key's list is
        // created on first use, so several waiters for one key share one list.
        synchronized (target.preparingLanguages) {
            ((List) target.waitingListeners.computeIfAbsent(
                            key, new a_2(11)))
                    .add(listener);
        }
        target.startPreparing(key);
    }

    @Override
    public void onFailure(Exception exception) {
        TranslationManager target = this.target;
        String key = this.key;
        target.setLanguageReady(key, false);
        target.startPreparing(key);
        BooleanCallback listener = this.listener;
        if (listener != null) listener.onResult(false);
    }

    @Override
    public void onSuccess(Object ready) {
        Boolean available = (Boolean) ready;
        TranslationManager target = this.target;
        boolean success = Boolean.TRUE.equals(available);
        String key = this.key;
        target.setLanguageReady(key, success);
        if (!success) target.startPreparing(key);
        BooleanCallback listener = this.listener;
        if (listener != null) listener.onResult(success);
    }
}
