package com.dw.communication;

/**
 * One message of a chat. AccountStore saves and loads it field by field; the constructor takes the
 * fields every message has.
 */
public final class ChatMessage {
    public String id;
    public String sender;
    public String body;
    public String sourceLang;
    public String targetLang;
    public String translation;
    public String time;
    public boolean mine;
    public boolean read;
    public String mediaType;
    public String mediaUrl;
    public String deliveryState;
    public String remoteId;
    public String clientMessageId;
    public String senderEmail;
    public String senderNickname;
    public int sendAttempts;
    public long lastSendAttemptAt;
    public String sendError;
    public String deliveredAt;
    public String readAt;
    public int readByCount;
    public String replyToText;
    public String reaction;
    public String myReaction;
    public int reactionCount;
    public boolean starred;
    public boolean important;
    public boolean edited;
    public boolean deleted;
    public String fileName;
    public long fileSize;
    public String mediaExpiresAt;
    public String localMediaPath;
    public boolean mediaExpired;
    public boolean viewOnce;
    public boolean viewOnceAvailable;
    public boolean viewOnceOpened;
    public int viewOnceOpenedByCount;
    public String viewOnceLabel;
    public String formId;
    public String formStatus;
    public String callId;
    public String callType;
    public String callState;
    public int callDurationSeconds;
    public boolean forwarded;
    public String forwardedFromMessageId;
    public boolean translationUserSelected;
    public String translationFailedTarget;
    public String translationEngine;
    public boolean assistGenerated;

    public String actionRequest;
    public boolean archived;
    public String caption;
    public String channel;
    public String contactCard;
    public String conversationId;
    public long createdAt;
    public boolean draft;
    public String editedAt;
    public String editedBody;
    public boolean enabled;
    public boolean encrypted;
    public String entities;
    public boolean excluded;
    public boolean expanded;
    public String footer;
    public boolean hidden;
    public String kind;
    public String label;
    public String language;
    public double latitude;
    public double longitude;
    public String linkDescription;
    public String linkImage;
    public String linkTitle;
    public String linkUrl;
    public String locationLabel;
    public boolean locked;
    public String mentions;
    public boolean muted;
    public String nonce;
    public String note;
    public String origin;
    public boolean pinned;
    public boolean pollClosed;
    public String pollJson;
    public String preview;
    public int priority;
    public String rank;
    public String reactions;
    public String recipient;
    public String reference;
    public String region;
    public int replyCount;
    public String replyToId;
    public boolean seenByAll;
    public String senderAvatar;
    public String serverTime;
    public boolean shared;
    public boolean silent;
    public String sourceUrl;
    public String status;
    public String statusDetail;
    public String summary;
    public boolean synced;
    public boolean system;
    public String tag;
    public String targetUrl;
    public String thread;
    public String transcript;
    public String translationQuality;
    public boolean urgent;
    public boolean visible;
    public long voiceDuration;
    public String voiceUrl;
    // The formatting spans as the text of a JSON array (the local store keeps them as "formatting").
    public String attachments = "[]";

    public ChatMessage(String id, String sender, String body, String sourceLang, String targetLang, String translation, String time, boolean mine, boolean read) {
        this(id, sender, body, sourceLang, targetLang, translation, time, mine, read, "", "", "sent");
    }

    public ChatMessage(String id, String sender, String body, String sourceLang, String targetLang, String translation, String time, boolean mine, boolean read, String mediaType, String mediaUrl, String deliveryState) {
        this.id = id;
        this.sender = sender;
        this.body = body;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.translation = translation;
        this.time = time;
        // The same time under the name the sync's merge reads it by (ChatUtils.parseTimestampMs): a server message's ISO instant, or a label made here.
        this.kind = time;
        // The sender under the name topic threads and the chat's name list read it by (MenuActionRunnable 2, ContextKeySupplier).
        this.conversationId = sender;
        this.mine = mine;
        this.read = read;
        this.mediaType = mediaType;
        this.mediaUrl = mediaUrl;
        this.deliveryState = deliveryState;
    }
}
