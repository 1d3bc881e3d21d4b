package com.dw.communication;

import java.util.ArrayList;

/**
 * One chat in the list: a direct chat or a group, with its messages. AccountStore saves and loads
 * it field by field.
 */
public final class Conversation2 {
    public final String id;
    public String title;
    public String subtitle;
    public final String type;
    public int unreadCount;
    public boolean pinned;
    public String peerEmail;
    public String peerLanguage;
    public String translationLanguage;
    public boolean muted;
    public boolean archived;
    public String peerNickname;
    public String avatarUrl;
    public String lastActivityAt;
    public String ownerEmail;
    public String viewerRole;
    public boolean canInvite;
    public boolean canManageMembers;
    public boolean canManageAdmins;
    public boolean canRename;
    public boolean canLeave;
    public final ArrayList<String> admins = new ArrayList<String>();
    public final ArrayList<String> participants = new ArrayList<String>();
    public final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    // Preview of the last message, shown in the chat list.
    public String preview;
    public String contactName;
    public String lastSeen;
    public String statusText;
    public String anchorMessageId;
    public String syncState;
    public String key;
    public boolean checked;

    public Conversation2(String id, String title, String subtitle, String type, int unreadCount, boolean pinned) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.unreadCount = unreadCount;
        this.pinned = pinned;
    }
}
