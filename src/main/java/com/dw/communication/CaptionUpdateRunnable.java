package com.dw.communication;

/**
 * Hands one recognized call caption to the session's listener on the main thread, unless the
 * window it came from is stale by now. Mode 0 is a caption, mode 2 a notice.
 */
public final class CaptionUpdateRunnable implements Runnable {
    public final WorkExecutorHolder buffer;
    public final int captureGeneration;
    public final SignatureMark mark;
    public final String text;
    public final int mode;

    public CaptionUpdateRunnable(WorkExecutorHolder buffer, int captureGeneration, SignatureMark mark, String text, int mode) {
        this.buffer = buffer;
        this.captureGeneration = captureGeneration;
        this.mark = mark;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mark == null || buffer.isStale(captureGeneration, mark)) return;
        SpeechCallback listener = mark.listener;
        CallService owner = mark.owner;
        if (listener == null || owner.closed || owner.listener != listener) return;
        if (mode == 0) {
            listener.onTranscript(text, true);
        } else {
            listener.onWarning(text);
        }
    }
}
