package com.dw.communication;

/**
 * Marks one subtitle recognizer load with the call session it was started for: the service, the
 * session generation and the listener then current. Results are applied only while all three
 * still match.
 */
public final class SignatureMark {
    public final CallService owner;
    public final int generation;
    public final ClientListener listener;

    public SignatureMark(CallService owner, int generation, ClientListener listener) {
        this.owner = owner;
        this.generation = generation;
        this.listener = listener;
    }
}
