/*
 * Sends one queued text message through MainActivity.sendTextMessage at most once per shared flag.
 * It passes on the draft, ids, reply and silent flags, the attachment's body, the media path and
 * MIME type, and the completion callback. If the send throws a RuntimeException, the task logs it,
 * shows a notice that the draft is kept, and reports FALSE to the callback.
 */
package com.dw.communication;

import android.util.Log;

import app.bridge.DialogHelper;

public final class QueueMessageTask implements Runnable {

    public final MainActivity activity;
    public final Conversation2 draft;
    public final DraftSaveCallback callback;
    public final String conversationId;
    public final String senderId;
    public final String recipientId;
    public final String localId;
    public final String replyToId;
    public final String mediaPath;
    public final String mimeType;
    public final Payload attachment;
    public final boolean isReply;
    public final boolean isSilent;
    /**
     * A one-element array, so every task built with the same array shares a single queued state.
     */
    public final boolean[] queuedFlag;

    public QueueMessageTask(
            MainActivity activity,
            boolean[] queuedFlag,
            Conversation2 draft,
            String conversationId,
            String senderId,
            String recipientId,
            String localId,
            boolean isReply,
            boolean isSilent,
            Payload attachment,
            String replyToId,
            String mediaPath,
            String mimeType,
            DraftSaveCallback callback) {
        this.activity = activity;
        this.queuedFlag = queuedFlag;
        this.draft = draft;
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.localId = localId;
        this.isReply = isReply;
        this.isSilent = isSilent;
        this.attachment = attachment;
        this.replyToId = replyToId;
        this.mediaPath = mediaPath;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.queuedFlag[0]) {
            return;
        }
        // Set before sending and never reset, so a later run with the same array returns at once
        // even if this send failed.
        this.queuedFlag[0] = true;
        try {
            this.activity.sendTextMessage(
                    this.draft,
                    this.conversationId,
                    this.senderId,
                    this.recipientId,
                    this.localId,
                    this.isReply,
                    this.isSilent,
                    this.attachment.body,
                    this.replyToId,
                    this.mediaPath,
                    this.mimeType,
                    this.callback);
        } catch (RuntimeException error) {
            Log.w("EagleMain", "Could not queue message", error);
            DialogHelper.showMessage(this.activity, "Message could not be queued. Your draft is still here.", this.activity, 1);
            // The callback gets FALSE only on this failure path; on success the reporting is left
            // to sendTextMessage, which receives the same callback.
            this.callback.accept(Boolean.FALSE);
        }
    }
}
