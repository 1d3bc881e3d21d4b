package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hears one mini-app utterance that the app's voice engine speaks and tells the page about it as
 * speech events. The flags are shared with the task that started it: completed lets only the
 * first end count, usedFallback records that the engine could not use its own voice, and spoken
 * keeps the engine's last status text.
 */
public final class CallRecordSource implements ResultListener {
    public final MiniAppActivity activity;
    public final AtomicBoolean usedFallback;
    public final String utteranceId;
    public final AtomicBoolean completed;
    public final Runnable fallback;
    public final AtomicReference<String> spoken;

    public CallRecordSource(MiniAppActivity activity, AtomicBoolean usedFallback, String utteranceId,
            AtomicBoolean completed, Runnable fallback, AtomicReference<String> spoken) {
        this.activity = activity;
        this.usedFallback = usedFallback;
        this.utteranceId = utteranceId;
        this.completed = completed;
        this.fallback = fallback;
        this.spoken = spoken;
    }

    @Override
    public void onStart() {
        if (!activity.destroyed && !completed.get()) activity.sendSpeechEvent(utteranceId, "start", "");
    }

    @Override
    public void onResult(String message, boolean fallbackUsed) {
        spoken.set(message == null ? "" : message);
        if (fallbackUsed) usedFallback.set(true);
    }

    @Override
    public void onCancel() {
        if (completed.getAndSet(true) || activity.destroyed) return;
        // When the engine had to give up its own voice, the mini-app's offline voice reads the
        // text instead, if the caller gave one.
        if (usedFallback.get() && fallback != null) {
            fallback.run();
            return;
        }
        activity.sendSpeechEvent(utteranceId, "end", "");
    }
}
