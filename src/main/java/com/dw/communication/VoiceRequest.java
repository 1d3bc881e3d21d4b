package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One speak request handed to the neural voice service. generation is the AppStore request id it
 * belongs to, so a reply for an older request is dropped; switched records that the service
 * started speaking, and key names the voice runtime whose health the result updates.
 */
public final class VoiceRequest {
    public final AppStore engine;
    public final ResultListener listener;
    public final AtomicBoolean switched;
    public final int generation;
    public final String key;
    public final long startedAt;
    public final String text;
    public final String language;

    public VoiceRequest(AppStore engine, ResultListener listener, AtomicBoolean switched, int generation, String key,
            long startedAt, String text, String language) {
        this.engine = engine;
        this.listener = listener;
        this.switched = switched;
        this.generation = generation;
        this.key = key;
        this.startedAt = startedAt;
        this.text = text;
        this.language = language;
    }
}
