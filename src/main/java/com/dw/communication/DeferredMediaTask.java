/*
 * Runs one of two deferred jobs, chosen by the constructor that built it and recorded in mode.
 * Mode 0 turns a recorded file into a voice-note message. It reads the bytes, keeps a copy through
 * saveFileBytes and uploads them through session2.uploadFile. It then appends a ChatMessage to the
 * conversation, refreshes the chat cache, deletes the recording and posts a TaggedTask to the UI
 * thread. Mode 1 queues a translation request on a TranslationManager, or answers at once when the
 * manager is closed. The untyped fields are shared slots that each mode casts back to its own
 * types.
 */
package com.dw.communication;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

public final class DeferredMediaTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object source;
    public final String primary;
    public final String secondary;
    /**
     * In mode 0 this is the recording time shown in the message text. In mode 1 it holds the
     * translation timeout passed to TranslationRequest.
     */
    public final long timestamp;
    public final Object extra;

    public DeferredMediaTask(MainActivity mainActivity, File file, String mimeType, String title, long timestamp, Conversation2 conversation) {
        this.mode = 0;
        this.owner = mainActivity;
        this.source = file;
        this.primary = mimeType;
        this.secondary = title;
        this.timestamp = timestamp;
        this.extra = conversation;
    }

    /**
     * The cache key goes into extra and the timeout into timestamp; run() reads them back from
     * those slots.
     */
    public DeferredMediaTask(TranslationManager translationManager, PairListener pairListener, String sourceLang, String targetLang, String cacheKey, long timeout) {
        this.mode = 1;
        this.owner = translationManager;
        this.source = pairListener;
        this.primary = sourceLang;
        this.secondary = targetLang;
        this.extra = cacheKey;
        this.timestamp = timeout;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity owner = (MainActivity) this.owner;
                File file = (File) this.source;
                String mimeType = this.primary;
                String title = this.secondary;
                long timestamp = this.timestamp;
                Conversation2 conversation2 = (Conversation2) this.extra;
                boolean paused = MainActivity.previewsPaused;

                // Read the recorded file fully; an unreadable file is left in place and nothing is sent.
                byte[] byteArray;
                try {
                    java.io.InputStream fis = new java.io.FileInputStream(file);
                    try {
                        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                        try {
                            byte[] buffer = new byte[8192];
                            int bytesRead;
                            while ((bytesRead = fis.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                            byteArray = bos.toByteArray();
                        }
                        catch (Throwable error) {
                            // A failure while closing is attached as suppressed, so the read error
                            // is the one rethrown; the same pattern closes the file stream below.
                            try { bos.close(); } catch (Throwable closeError) { error.addSuppressed(closeError); }
                            throw error;
                        }
                        bos.close();
                    }
                    catch (Throwable error) {
                        try { fis.close(); } catch (Throwable closeError) { error.addSuppressed(closeError); }
                        throw error;
                    }
                    fis.close();
                }
                catch (Exception e) {
                    return;
                }

                File savedFile = owner.saveFileBytes(byteArray, "dw-media", file.getName());
                // A blank MIME type falls back to audio/mp4; otherwise surrounding spaces are
                // removed, so " audio/ogg " is sent as "audio/ogg".
                if (mimeType.trim().isEmpty()) {
                    mimeType = "audio/mp4";
                } else {
                    mimeType = mimeType.trim();
                }
                LabeledValue uploadResult = owner.session2.uploadFile(
                        file.getName(),
                        mimeType,
                        byteArray,
                        owner.sessionInfo
                );
                // The upload outcome decides the stored key and the status, "sent" or
                // "local-only". It also decides the expiry in thread, whether defaults are filled
                // in and whether the message is shown.
                boolean uploaded = uploadResult.enabled;
                String label = "Voice note";
                // A blank title keeps the label "Voice note". The message text and the
                // conversation preview are that label, a space and formatClock(timestamp).
                if (!title.trim().isEmpty()) {
                    label = title.trim();
                }
                String messageText = label + " " + MainActivity.formatClock(timestamp);
                ChatMessage chatMessage = new ChatMessage(
                        "voice-" + System.currentTimeMillis(),
                        owner.sessionInfo.email,
                        messageText,
                        "Auto",
                        "",
                        "",
                        owner.chatStore.currentTimeLabel(),
                        true,
                        true,
                        mimeType,
                        uploaded ? uploadResult.key : "",
                        uploaded ? "sent" : "local-only"
                );
                chatMessage.senderEmail = owner.sessionInfo.displayName;
                chatMessage.footer = owner.sessionInfo.phone;
                chatMessage.channel = file.getName();
                // updatedAt carries the payload size in bytes. It is 0 only for an empty
                // recording.
                chatMessage.fileSize = byteArray.length;
                // A null result from saveFileBytes leaves the local reference empty instead of
                // failing.
                chatMessage.reference = savedFile == null ? "" : savedFile.getAbsolutePath();
                // An uploaded message gets an expiry seven days from now, written as an ISO-8601
                // instant string; a local-only message gets none.
                chatMessage.thread = uploaded ? Instant.now().plus(7L, ChronoUnit.DAYS).toString() : "";
                if (uploaded) {
                    ChatUtils.fillMessageDefaults(chatMessage);
                }
                conversation2.messages.add(chatMessage);
                conversation2.preview = messageText;
                // The cache is rewritten after the message and preview are set, so it includes the
                // new voice note.
                owner.chatStore.updateConversationCache(owner.groups);
                if (uploaded) {
                    owner.showMessage(conversation2, chatMessage, true);
                }
                // The recording is deleted once its bytes have been saved and the upload
                // attempted, whether or not the upload succeeded.
                if (file.exists()) {
                    file.delete();
                }
                owner.runOnUiThread(new TaggedTask(owner, new UploadResult(uploadResult.key, uploadResult.label, uploadResult.value, uploaded), conversation2, 12));
                break;
            default:
                TranslationManager manager = (TranslationManager) this.owner;
                PairListener pairListener = (PairListener) this.source;
                String sourceLang = this.primary;
                String targetLang = this.secondary;
                String cacheKey = (String) this.extra;
                long timeoutDelay = this.timestamp;

                // A closed manager answers the listener straight away with an empty result and a
                // reason, and nothing is queued.
                if (manager.closed) {
                    pairListener.deliverPair("", "On-device translation is closed.");
                } else {
                    manager.requestQueue.add(
                            new TranslationRequest(sourceLang, targetLang, cacheKey, timeoutDelay, pairListener)
                    );
                    manager.processNextRequest();
                }
                break;
        }
    }
}
