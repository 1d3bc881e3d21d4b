package com.dw.communication;

import java.io.File;

/**
 * A photo or file picked for a chat and not yet sent. It belongs to the session and chat it was
 * picked in; the picker fills in the name, type and bytes, the send dialog the caption. Once
 * uploaded, mediaUrl and the local copy are kept so a retry does not upload again, and message
 * holds the chat message built from it.
 */
public final class PendingAttachment {
    public final Session session;
    public final Conversation2 chat;
    public final boolean viewOnce;
    public String displayName = "";
    public String fileName = "";
    public String mimeType = "";
    public byte[] bytes;
    public String caption = "";
    public boolean metadata;
    public boolean sending;
    public String mediaUrl = "";
    public File localFile;
    public ChatMessage message;

    public PendingAttachment(Session session, Conversation2 chat, boolean viewOnce) {
        this.session = session;
        this.chat = chat;
        this.viewOnce = viewOnce;
    }
}
