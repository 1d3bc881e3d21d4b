package com.dw.communication;

import java.util.function.BiConsumer;

import app.dispatch.ResultCache;

/**
 * Keeps a finished transcript, and its translation when there is one, in the activity's
 * transcript cache under the key made when the dialog opened. Nothing is kept without a key, once
 * the state the dialog was opened for has changed, or when the chat no longer holds the message.
 */
public final class TranscribeCallback implements BiConsumer<String, String> {
    public final MainActivity activity;
    public final StateMatchCondition active;
    public final PackedRecord cacheKey;
    public final Conversation2 chat;

    public TranscribeCallback(MainActivity activity, StateMatchCondition active, PackedRecord cacheKey,
            Conversation2 chat, String audioPath) {
        this.activity = activity;
        this.active = active;
        this.cacheKey = cacheKey;
        this.chat = chat;
    }

    @Override
    public void accept(String transcript, String translation) {
        if (cacheKey == null || transcript == null || transcript.isEmpty() || !active.getAsBoolean()) {
            return;
        }
        ResultCache store = activity.actionStore;
        synchronized (store) {
            if (cacheKey.timestamp != store.generation || !store.isValid(cacheKey, chat, activity.session.isOnDeviceTranslationEnabled())) {
                return;
            }
            ((java.util.LinkedHashMap) store.store).put(cacheKey.encode(),
                    new CachedTranscript(cacheKey.extra, transcript, translation == null ? "" : translation));
        }
    }
}
