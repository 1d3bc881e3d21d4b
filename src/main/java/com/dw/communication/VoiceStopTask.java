/*
 * Times out a text-to-speech task. If the task is still registered under its key, it stops the
 * engine, posts a stopped-responding status and finishes the task if that task is current.
 */
package com.dw.communication;

import android.speech.tts.TextToSpeech;

/** Stops the text-to-speech engine when a pending voice task has timed out. */
public final class VoiceStopTask implements Runnable {
    public final AppStore owner;
    public final String key;
    public final TaskSlot listener;
    public final TextToSpeech tts;
    public final ResultListener error;
    public final boolean flag;
    public final int code;

    public VoiceStopTask(AppStore owner, String key, TaskSlot listener, TextToSpeech tts, ResultListener error, boolean flag, int code) { this.owner = owner; this.key = key; this.listener = listener; this.tts = tts; this.error = error; this.flag = flag; this.code = code; }

    @Override
    public void run() {
        final TextToSpeech engine = tts;
        final AppStore appStateStore = owner;
        // The two-argument remove succeeds only while the key still maps to this listener; if the
        // key is gone or mapped to another listener, the timeout does nothing.
        if (!appStateStore.activeTasks.remove(key, listener)) return;
        try {
            engine.stop();
        } catch (Throwable ignored) {
            // Stopping the engine is best effort.
        }
        appStateStore.postStatus(error, "The phone voice stopped responding", flag);
        appStateStore.finishIfCurrent(code, error);
    }
}
