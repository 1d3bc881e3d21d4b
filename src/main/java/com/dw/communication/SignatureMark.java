package com.dw.communication;

/**
 * Marks one subtitle recognizer load with the call session it was started for: the service, the
 * session generation and the listener then current. Results are applied only while all three
 * still match.
 */
public final class SignatureMark {
    public final CallService owner;
    public final int generation;
    public final SpeechCallback listener;
    /** The smart-reply request event a ReplyRequest creates (SmartReplyTask); null for a recognizer load. */
    public final app.remote.ConfirmedDismisser event;

    public SignatureMark(CallService owner, int generation, SpeechCallback listener) {
        this(owner, generation, listener, null);
    }

    public SignatureMark(app.remote.ConfirmedDismisser event) {
        this(null, 0, null, event);
    }

    private SignatureMark(CallService owner, int generation, SpeechCallback listener, app.remote.ConfirmedDismisser event) {
        this.owner = owner;
        this.generation = generation;
        this.listener = listener;
        this.event = event;
    }
}
