/*
 * Uploads a picked attachment and turns it into a queued chat message, with an int kind choosing
 * which step one instance runs. Kind 0 checks that the upload still belongs to the active session
 * and to a chat that still exists. It uploads the bytes when no media URL is set yet, keeps a
 * local copy, and posts a new instance to the UI thread: kinds 1 to 3 report failures and kind 4
 * finishes. Kind 4 checks the state again, builds or reuses the outgoing message, adds it to the
 * chat, saves the cache and queues it, undoing its chat changes if that throws. Kinds 5, 6 and the
 * default open the sender, show a toast or decode an image.
 */
package com.dw.communication;

import android.app.Dialog;
import android.widget.Toast;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Every instance made for one upload shares the same PendingAttachment, so fields written by kind
 * 0 (mediaUrl, localFile) are what kind 4 later reads.
 */
public final class AttachmentUploadTask implements Runnable {
    public final PendingAttachment upload;
    public final MainActivity activity;
    /**
     * Chooses the branch of run: 0 uploads, 1 to 3 report failures, 4 queues the message, 5 opens
     * the sender, 6 shows an open-error toast, and any other value decodes an image.
     */
    public final int kind;

    public AttachmentUploadTask(MainActivity activity, PendingAttachment upload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.upload = upload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                PendingAttachment pendingAttachment = this.upload;

                MainActivity activity = mainActivity;
                PendingAttachment upload = pendingAttachment;
                // In preview mode the upload is dropped with no failure callback.
                if (!activity.previewMode) {
                    Session session = upload.session;
                    Session activeSession = activity.activeSession;
                    // Identity comparison: if the user switched sessions after picking the file,
                    // the upload is silently abandoned.
                    if (session != null && session == activeSession) {
                        // The target chat must still be among the activity's groups; otherwise
                        // kind 1 reports it on the UI thread.
                        if (!AppPrefs.containsIdentity(activity.groups, upload.chat)) {
                            activity.runOnUiThread(new AttachmentUploadTask(activity, upload, 1));
                        } else {
                            // An upload whose mediaUrl is already set skips the network call and
                            // goes straight to kind 4.
                            if (upload.mediaUrl.isEmpty()) {
                                LabeledValue result;
                                try {
                                    result = activity.session2.uploadMedia(upload.fileName, upload.mimeType,
                                            upload.bytes, upload.session);
                                } catch (Exception exception) {
                                    // Any exception from the upload becomes kind 2, and the early
                                    // return keeps kind 4 from being posted.
                                    activity.runOnUiThread(new AttachmentUploadTask(activity, upload, 2));
                                    return;
                                }

                                // A result with enabled false counts as a rejected upload and is
                                // reported through kind 3.
                                if (!result.enabled) {
                                    activity.runOnUiThread(new AttachmentUploadTask(activity, upload, 3));
                                    return;
                                }

                                upload.mediaUrl = result.url;
                                // Keep a local copy of the uploaded bytes.
                                String fileName = upload.fileName;
                                // Kind 4 stores this file's absolute path in the message, or
                                // deletes the file if the session has changed by then.
                                upload.localFile = activity.saveFileBytes(upload.bytes, "dw-media", fileName);
                            }

                            // Reached both after a fresh upload and when the URL was already
                            // present.
                            activity.runOnUiThread(new AttachmentUploadTask(activity, upload, 4));
                        }
                    }
                }

                return;
            case 1:
                MainActivity activity2 = this.activity;
                PendingAttachment upload2 = this.upload;
                activity2.onUploadFailed(upload2, "The original chat is no longer available. Cancel and select it again.");
                break;
            case 2:
                MainActivity activity3 = this.activity;
                PendingAttachment upload3 = this.upload;
                activity3.onUploadFailed(upload3, "Upload failed. Try again.");
                break;
            case 3:
                MainActivity activity4 = this.activity;
                PendingAttachment upload4 = this.upload;
                activity4.onUploadFailed(upload4, "Upload failed. Try again.");
                break;
            case 4:
                MainActivity activity5 = this.activity;
                PendingAttachment upload5 = this.upload;

                MainActivity activity7 = activity5;
                PendingAttachment upload7 = upload5;
                Session uploadSession = upload7.session;
                Session activeSession7 = activity7.activeSession;
                // State can change between posting and running, so the session and activity are
                // checked again; if either is gone, the local copy is deleted and no failure
                // message is shown.
                if (uploadSession == null || uploadSession != activeSession7||activity7.isFinishing()||activity7.isDestroyed()) {
                    File tempFile = upload7.localFile;
                    if (tempFile != null) {
                        tempFile.delete();
                    }

                    return;
                }

                // The chat may have been removed after kind 0 checked it.
                if (!AppPrefs.containsIdentity(activity7.groups, upload7.chat)) {
                    activity7.onUploadFailed(upload7, "The original chat is no longer available. Cancel and select it again.");
                    return;
                }

                String rawCaption = upload7.caption;
                String fileKey = upload7.displayName;

                // Example: caption "  " with displayName "a.png" gives "Shared a.png"; caption "
                // hi " gives "hi".
                String attachmentText = rawCaption == null ? "" : rawCaption.trim();
                if (attachmentText.isEmpty()) {
                    attachmentText = "Shared ".concat(fileKey);
                }

                // The trimmed MIME type is passed to the message, with displayName used instead
                // when the type is null or blank.
                String chatPreview = upload7.mimeType;
                if (chatPreview == null || chatPreview.trim().isEmpty()) {
                    chatPreview = upload7.displayName;
                } else {
                    chatPreview = upload7.mimeType.trim();
                }

                // The message is built only once per upload; a later kind-4 run on the same upload
                // reuses it instead of creating one with a new id.
                if (upload7.message == null) {
                    String messageId = "media-" + System.currentTimeMillis();
                    String accountId = upload7.session.objectId;
                    String timeLabel = AccountStore.currentTimeLabel();
                    String mediaUrls=upload7.mediaUrl;
                    ChatMessage newMessage = new ChatMessage(
                            messageId,
                            accountId,
                            attachmentText,
                            "English",
                            "Chinese",
                            "",
                            timeLabel,
                            true,
                            true,
                            chatPreview,
                            mediaUrls,
                            "sent"
                    );
                    Session session=upload7.session;
                    newMessage.body=session.email;
                    newMessage.footer=session.nickname;
                    newMessage.channel=newMessage.fileName=upload7.fileName;
                    newMessage.fileSize=upload7.bytes.length;
                    File tempFile = upload7.localFile;
                    newMessage.reference=tempFile==null?"":tempFile.getAbsolutePath();
                    // ISO-8601 instant seven days from now.
                    newMessage.thread=Instant.now().plus(7, ChronoUnit.DAYS).toString();
                    newMessage.deleted=upload7.metadata;
                    // The chained assignment copies viewOnce into locked; origin becomes "View
                    // once photo" only when it is true, and is reused below as the chat preview.
                    newMessage.origin=(newMessage.locked=upload7.viewOnce)?"View once photo":"";
                    ChatUtils.fillMessageDefaults(newMessage);
                    upload7.message = newMessage;
                }

                ChatMessage message = upload7.message;
                // Set on every run, so a reused message also carries the current caption text.
                message.body = attachmentText;

                Conversation2 chat = upload7.chat;
                // Saved so a failed queue can restore the chat's previous preview and activity
                // time.
                String oldContentType = chat.preview;
                String oldEditedAt = chat.lastActivityAt;

                // added is true only when no matching message is already in the list; the rollback
                // below removes the message only in that case.
                boolean added = ChatUtils.findMatchingMessage(chat.messages, message) == null;
                if (added) {
                    chat.messages.add(message);
                }

                // A view-once attachment shows the origin label in the chat list instead of the
                // caption.
                chat.preview = upload7.viewOnce ? message.origin : attachmentText;
                chat.lastActivityAt = Instant.now().toString();

                try {
                    // The cache is written before queuing; a RuntimeException from either call
                    // goes to the rollback.
                    activity7.chatStore.updateConversationCache(activity7.groups);
                    activity7.enqueueMessage(upload7.chat, message, true);
                } catch (RuntimeException exception) {
                    synchronized (activity7.starredIds) {
                        activity7.starredIds.remove(message.clientMessageId);
                    }

                    // Chat fields are reverted only when this run added the message, so an
                    // existing entry is left untouched.
                    if (added) {
                        chat.messages.remove(message);
                        chat.preview = oldContentType;
                        chat.lastActivityAt = oldEditedAt;
                    }

                    // Writes the reverted state; a failure here is ignored so the user still sees
                    // the failure message.
                    try {
                        activity7.chatStore.updateConversationCache(activity7.groups);
                    } catch (RuntimeException ignored) {
                    }

                    activity7.onUploadFailed(upload7, "Could not queue the attachment. Try again.");
                    return;
                }

                // Reached only on success, so the sender dialog stays open when queuing fails.
                Dialog dialog = activity7.activeDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The conversation is redrawn only if it is the one on screen.
                if (activity7.currentChat == chat) {
                    activity7.showConversation(chat, false);
                }
                break;
            case 5:
                MainActivity activity8 = this.activity;
                PendingAttachment upload8 = this.upload;
                activity8.showAttachmentSender(upload8);
                break;
            case 6:
                MainActivity activity9 = this.activity;
                PendingAttachment upload9 = this.upload;
                // Toast length 1 is Toast.LENGTH_LONG; it is skipped if the session changed or the
                // activity is going away.
                if (upload9.session == activity9.activeSession && !activity9.isFinishing() && !activity9.isDestroyed()) {
                    Toast.makeText(activity9, "The selected file could not be opened.", 1).show();
                }
                break;
            default:
                MainActivity activity11 = this.activity;
                PendingAttachment upload11 = this.upload;
                activity11.decodeImageAttachment(upload11);
        }

    }
}
