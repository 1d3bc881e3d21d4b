package com.dw.communication;

/** Asks the chat assistant for a reply suggestion ("reply") or a summary ("summary") of a chat. */
public interface AssistantClient {
    void request(AssistantContext context, String kind);
}
