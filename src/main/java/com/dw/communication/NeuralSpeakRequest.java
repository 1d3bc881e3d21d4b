package com.dw.communication;

/**
 * One text handed to the neural voice runtime service by VoiceRuntimeClient. The id travels as
 * arg1 of the service message so replies and cancels can be matched; the text, language and the
 * runtime model key (from the VoiceRequest) go in its data bundle. The call label names the
 * caller's speech slot (for example "translation"). timeout is the delayed failure armed while the
 * request is pending, removed again when it completes or is cancelled.
 */
public final class NeuralSpeakRequest {
    public final int id;
    public final String text;
    public final String language;
    public final String label;
    public final VoiceRequest request;
    public Runnable timeout;

    public NeuralSpeakRequest(int id, String text, String language, String label, VoiceRequest request) {
        this.id = id;
        this.text = text;
        this.language = language;
        this.label = label;
        this.request = request;
    }
}
