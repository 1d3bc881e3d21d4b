package com.dw.communication;

/**
 * Where a transcript is cached: the store scope it was made in, the chat and message it belongs
 * to, and the fingerprint of the message when it was transcribed.
 */
public final class TranscriptKey {
    /** Compared by identity with the store's scope. */
    public final Object scope;
    public final String chatId;
    public final String messageKey;
    public final String fingerprint;

    public TranscriptKey(Object scope, String chatId, String messageKey, String fingerprint) {
        this.scope = scope;
        this.chatId = chatId;
        this.messageKey = messageKey;
        this.fingerprint = fingerprint;
    }

    /** The entry id inside the scope: chat id and message key, joined by a newline. */
    public final String id() {
        return chatId + "\n" + messageKey;
    }
}
