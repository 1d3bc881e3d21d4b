package com.dw.communication;

public final class CallRequest {
    public final String title;
    public final String conversationId;
    public final long expiresAt;
    public final String requestId;

    /**
     * The constructor takes expiresAt first, unlike the field order.
     */
    public CallRequest(long expiresAt, String title, String conversationId, String requestId) {
        this.title = title;
        this.conversationId = conversationId;
        this.expiresAt = expiresAt;
        this.requestId = requestId;
    }
}
