package com.dw.communication;

/**
 * Posted on the service's handler for one spoken translation: kind 2 ends the utterance of the
 * given generation in the given session, whether it came from the timeout or from the speaker's
 * completion callback; finishSpeech ignores a generation that is no longer current.
 */
public final class SpeechControllerTask implements Runnable {
    public final int kind;
    public final CallService controller;
    public final int generation;
    public final int sessionId;

    public SpeechControllerTask(CallService controller, int generation, int sessionId, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.generation = generation;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                controller.finishSpeech(generation, sessionId);
                return;
        }
    }
}
