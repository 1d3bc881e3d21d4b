package com.dw.communication;

/**
 * Forwards mini-app speech progress to the owning {@link MiniAppActivity}.
 *
 * The kind value selects which callback is delivered for the request id.
 */
public final class MiniAppVoiceTask implements Runnable {
    public final int kind;
    public final TtsProgressListener target;
    public final String requestId;

    /**
     * Creates a speech progress callback runnable.
     *
     * @param target the progress listener that forwards back into
     * {@link MiniAppActivity}
     * @param requestId the mini-app speech request id
     * @param kind constant code describing speech callback kind
     */
    public MiniAppVoiceTask(TtsProgressListener target, String requestId, int kind) {
        this.kind = kind;
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // Kind 1 reports done, kind 2 reports start, and kind 0 or any other value reports a
        // failure.
        switch (kind) {
            case 0 -> MiniAppActivity.onUtteranceFailed((MiniAppActivity) target.owner, requestId);
            case 1 -> {
                MiniAppActivity owner = (MiniAppActivity) target.owner;
                ScriptureSpec pendingSpeech = owner.pendingSpeech;
                // Events for any request other than the pending one are ignored, so a late
                // callback from an earlier utterance cannot end the current one.
                if (pendingSpeech != null && pendingSpeech.resourceKey.equals(requestId)) {
                    // Cleared before sending, so later events for this id are ignored.
                    owner.pendingSpeech = null;
                    owner.cancelSpeechTimeout();
                    owner.sendSpeechEvent(pendingSpeech.key, "done", "");
                }
            }
            case 2 -> {
                MiniAppActivity owner = (MiniAppActivity) target.owner;
                ScriptureSpec pendingSpeech = owner.pendingSpeech;
                if (pendingSpeech != null && pendingSpeech.resourceKey.equals(requestId)) {
                    // The request stays pending until done; enabled records that speech began, and
                    // the timeout is cancelled.
                    pendingSpeech.enabled = true;
                    owner.cancelSpeechTimeout();
                    owner.sendSpeechEvent(pendingSpeech.key, "start", "device_voice");
                }
            }
            default -> MiniAppActivity.onUtteranceFailed((MiniAppActivity) target.owner, requestId);
        }
    }
}
