package com.dw.communication;

/**
 * One status update from the status feed: its server id, who posted it (name and email), the
 * text, its translation, when it was posted and an optional picture address.
 */
public final class StatusItem {
    public final String id;
    public final String author;
    public final String authorEmail;
    public final String body;
    public final String translation;
    public final String createdAt;
    public final String mediaUrl;

    public StatusItem(String id, String author, String authorEmail, String body, String translation,
            String createdAt, String mediaUrl) {
        this.id = id;
        this.author = author;
        this.authorEmail = authorEmail;
        this.body = body;
        this.translation = translation;
        this.createdAt = createdAt;
        this.mediaUrl = mediaUrl;
    }
}
