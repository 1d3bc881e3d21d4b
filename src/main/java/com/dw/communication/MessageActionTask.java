/*
 * Performs one action on a single chat message, picked by the action code. The actions are turning
 * it into a deleted marker, offering downloaded translation languages, editing its text or
 * translation, toggling the important and star flags, copying, forwarding, reacting, replying,
 * retrying, animated removal and delete confirmation, opening a view-once message, downloading its
 * attachment, and removing it from its chat. Most codes only build a dialog or call into
 * MainActivity. Codes 16 and 17 block on network and file work and pass their outcome to the UI
 * thread through runOnUiThread. Code 8 leads to code 18, which lands in the default removal case.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import app.remote.BackendClient;
import util.StringFormatter;

public final class MessageActionTask implements Runnable {
    public final int action; public final MainActivity activity; public final ChatMessage message;
    public MessageActionTask(MainActivity activity, ChatMessage message, int action) { this.action = action; this.activity = activity; this.message = message; }
    @Override
    public void run() {
        switch (action) {
        // The message is changed in place only; muted is what code 2 checks to refuse editing, and
        // nothing here saves or redraws it.
        case 0: {
        boolean paused = MainActivity.previewsPaused;
        // Turn the message into a deleted-message marker
        message.body = "Message deleted";
        message.attachments = "[]";
        message.replyToId = "";
        message.replyToText = "";
        message.translation = "";
        message.targetLang = "";
        message.edited = false;
        message.mediaType = "";
        message.reference = "";
        message.fileName = "";
        message.fileSize = 0L;
        message.muted = true;
        return;
    }
        case 1: {
        if (message != null) {
            if (activity.translationManager != null) {
                // The cancelled flag and the dialog, not yet shown, are shared by the task posted
                // 220 ms later and by the consumer that receives the language list.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                ProgressBar bar = new ProgressBar(activity);
                bar.setIndeterminate(true);
                bar.setContentDescription(activity.localize("Translation models"));
                FrameLayout root = new FrameLayout(activity);
                root.setPadding(activity.dpToPx(30), activity.dpToPx(18), activity.dpToPx(30), activity.dpToPx(18));
                root.addView(bar, new FrameLayout.LayoutParams(activity.dpToPx(42), activity.dpToPx(42), Gravity.CENTER));
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
                activity.contentContainer.postDelayed(new TaggedTask(activity, cancelled, dialog, 17), 220L);
                String sourceText = MainActivity.getSenderLabel(message);
                TranslationEngine manager = activity.translationManager;
                String messageText = message.body;
                MessageActionConsumer onModels = new MessageActionConsumer(activity, cancelled, dialog, message, 1);
                // The choices are the offline translation languages already downloaded on this
                // phone (language codes; MessageActionConsumer kind 1 canonicalises them). The
                // list is read under the downloader's lock and handed over as a snapshot.
                TranslationManager downloader = manager.offlineDownloader;
                String[] downloaded;
                synchronized (downloader.downloadedLanguages) {
                    downloaded = downloader.downloadedLanguages.toArray(new String[0]);
                }
                // The consumer runs on the calling thread after the lock is released, so its work
                // never holds downloadedLanguages.
                onModels.accept(downloaded);
            }
        } else {
            boolean paused = MainActivity.previewsPaused;
        }
        return;
    }
        case 2: {
        boolean paused = MainActivity.previewsPaused;
        // Only your own messages that are not deleted markers pass; code 0 sets muted on those
        // markers.
        if (!message.mine || message.muted) {
            Toast.makeText(activity, "Only your active messages can be edited.", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText input = activity.createTextInput("Message");
        // The editor starts from the body with its stored spans rebuilt from attachments, and the
        // caret is placed at the end.
        input.setText(ChatUtils.applyStoredSpans(message.body, message.attachments));
        input.setSelection(input.getText().length());
        int padding = activity.dpToPx(18);
        LinearLayout layout = activity.createColumnLayout();
        layout.setPadding(padding, activity.dpToPx(8), padding, 0);
        layout.addView(input, new LinearLayout.LayoutParams(-1, activity.dpToPx(68)));
        // Save hands the input and message to handler kind 14; Cancel has no listener and only
        // closes the dialog.
        StringFormatter.withTitleAndView(activity, "Edit message", new AlertDialog.Builder(activity), layout)
                .setPositiveButton(activity.localize("Save"), new DialogClickHandler4(activity, input, message, 14))
                .setNegativeButton(activity.localize("Cancel"), null)
                .show();
        return;
    }
        case 3: {
        boolean paused = MainActivity.previewsPaused;
        // The negated flag is sent as a string: a message not yet important sends "true", and
        // FlagSetterRunnable kind 0 gets the same new value.
        boolean pinned = !message.important;
        activity.updateMessageFlag(message, "important", Boolean.toString(pinned), new FlagSetterRunnable(message, pinned, 0), new DialogResult(1), new DialogResult(1));
        return;
    }
        case 4: {
        boolean paused = MainActivity.previewsPaused;
        // Same toggle for the "star" field with FlagSetterRunnable kind 1; archived holds the new
        // starred value.
        boolean archived = !message.starred;
        activity.updateMessageFlag(message, "star", Boolean.toString(archived), new FlagSetterRunnable(message, archived, 1), new DialogResult(1), new DialogResult(1));
        return;
    }
        case 5: {
        boolean paused = MainActivity.previewsPaused;
        String language = activity.getTranslationLanguage(message);
        EditText input = activity.createTextInput("Correct translation");
        input.setSingleLine(false);
        input.setMinLines(2);
        input.setMaxLines(6);
        // The editor starts from the current translated text and grows from two to six lines.
        input.setText(activity.getTranslatedText(message));
        input.setSelection(input.getText().length());
        LinearLayout layout = activity.createColumnLayout();
        layout.setPadding(activity.dpToPx(18), activity.dpToPx(8), activity.dpToPx(18), 0);
        layout.addView(input, new LinearLayout.LayoutParams(-1, -2));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        StringBuilder title = new StringBuilder();
        StringFormatter.appendLocalized(activity, "Correct translation", title, " · ");
        // The title reads "Correct translation · " followed by the language named in the interface
        // language. Save passes the typed text to DialogClickHandler2, Automatic goes to handler
        // kind 15 with the language, and Cancel, as the neutral button, only closes.
        builder.setTitle(title.append(Localizer.translate(language, activity.session.getInterfaceLanguage())).toString())
                .setView(layout)
                .setPositiveButton(activity.localize("Save"), new DialogClickHandler2(activity, input, message, language))
                .setNeutralButton(activity.localize("Cancel"), null)
                .setNegativeButton(activity.localize("Automatic"), new DialogClickHandler4(activity, message, language, 15))
                .show();
        return;
    }
        case 6: {
        boolean paused = MainActivity.previewsPaused;
        // Copies the translated text; code 15 copies the original body instead.
        activity.copyToClipboard("DW translation", activity.getTranslatedText(message));
        return;
    }
        case 7: {
        boolean paused = MainActivity.previewsPaused;
        activity.showVoiceNoteTargets(activity.getTranslatedText(message), activity.getTranslationLanguage(message));
        return;
    }
        case 8: {
        boolean paused = MainActivity.previewsPaused;
        // Action 18 falls into the default case, which removes the message from its chat.
        MessageActionTask deleteAction = new MessageActionTask(activity, message, 18);
        View view = null;
        LinearLayout list = activity.messageList;
        TaggedTask finish = new TaggedTask(activity, message, deleteAction, 16);
        // The row is found by identity between its tag and this message object, so a reloaded copy
        // of the message is not matched.
        if (list != null) for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).getTag() == message) { view = list.getChildAt(i); break; }
        // A missing list leaves view null, so the style check is never reached. With no row or a
        // non-modern style, the removal runs at once without animation.
        if (view == null || !AppPrefs.isModernStyle(list.getContext())) {
            finish.run();
            return;
        }
        AttachmentPreparer afterAnimation = new AttachmentPreparer(view, list, finish, 9);
        // CONFIRM exists only from API 30, so older versions use KEYBOARD_TAP.
        view.performHapticFeedback(Build.VERSION.SDK_INT < 30 ? android.view.HapticFeedbackConstants.KEYBOARD_TAP : android.view.HapticFeedbackConstants.CONFIRM);
        AnimationParams style = MotionSettings.resolveAnimation(view.getContext());
        // With no animation style, the after-animation step still runs directly.
        if (style == null) {
            afterAnimation.run();
            return;
        }
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        DispatchRunnable2 complete = new DispatchRunnable2(view, afterAnimation, 19);
        // Squash stretches the row to 1.10 by 0.92 in 90 ms and lets PressAnimation continue
        // before complete. Any other style shrinks the row to 0.92 and fades it out over 200 ms,
        // then runs complete.
        if (style == MotionSettings.squash) view.animate().scaleX(1.10f).scaleY(0.92f).setDuration(90).withEndAction(new PressAnimation(view, complete, 0)).start();
        else view.animate().scaleX(0.92f).scaleY(0.92f).alpha(0f).setDuration(200).withEndAction(complete).start();
        return;
    }
        case 9: {
        boolean paused = MainActivity.previewsPaused;
        // Only the Delete button proceeds, through listener kind 1; Cancel only closes.
        new AlertDialog.Builder(activity).setTitle(activity.localize("Delete for everyone?"))
                .setMessage(activity.localize("The message will remain as a deleted-message marker for all participants."))
                .setPositiveButton(activity.localize("Delete"), new MessageActionClickListener(activity, message, 1))
                .setNegativeButton(activity.localize("Cancel"), null)
                .show();
        return;
    }
        case 10: {
        boolean paused = MainActivity.previewsPaused;
        String recoveryId = message.id;
        String fileName = message.fileName;
        // The message id is passed as the attachment id, together with the stored file name.
        activity.startActivity(new Intent(activity, DocumentRecoveryActivity.class)
                .putExtra("attachmentId", recoveryId)
                .putExtra("fileName", fileName));
        return;
    }
        case 11: {
        boolean paused = MainActivity.previewsPaused;
        activity.retryMessage(activity.currentChat, message, false);
        return;
    }
        case 12: {
        // The reply target is set even when no chat is open; when one is open, it is shown again
        // with the target set.
        activity.replyTarget = message;
        Conversation2 chat = activity.currentChat;
        if (chat != null) activity.showConversation(chat, false);
        return;
    }
        case 13: {
        boolean paused = MainActivity.previewsPaused;
        activity.showReactionPicker(message);
        return;
    }
        case 14: {
        boolean paused = MainActivity.previewsPaused;
        activity.showForwardDialog(message, null);
        return;
    }
        case 15: {
        boolean paused = MainActivity.previewsPaused;
        activity.copyToClipboard("DW message", message.body);
        return;
    }
        case 16: {
        BackendClient client = activity.session2;
        String messageId = message.id;
        Session session = activity.remoteSession;
        // The client's context, cast to BackendClient, decides the protocol: a Supabase RPC with
        // message_id, or a POST to the openViewOnceMessage function with objectId.
        BackendClient config = (BackendClient) client.context;
        ConnectionSpecBuilder result = null;
        // Ask the backend to open the view-once message
        if (client.isRemoteEnabled() && session != null) {
            String token = session.sessionToken;
            // Without a signed-in session and a non-blank token, no request is made; result stays
            // null and later becomes "Remote session required."
            if (session.signedIn && token != null && !token.trim().isEmpty()) {
                try {
                    JSONObject body = new JSONObject();
                    JSONObject response;
                    if (config.isSupabase()) {
                        // A null id is sent as an empty string; other ids are trimmed.
                        body.put("message_id", messageId == null ? "" : messageId.trim());
                        response = client.callRpc(session, "dw_open_view_once", body);
                    } else {
                        body.put("objectId", messageId == null ? "" : messageId.trim());
                        response = client.request("POST", config.getBaseUrl().concat("/functions/openViewOnceMessage"), token, body);
                    }
                    JSONObject payload = response.optJSONObject("result");
                    String error = "View-once message could not be opened.";
                    // A response without a result object fails with its error field, or with the
                    // default text when that field is absent.
                    if (payload == null) {
                        result = new ConnectionSpecBuilder(false, null, response.optString("error", "View-once message could not be opened."), false);
                    } else {
                        boolean opened = payload.optBoolean("opened");
                        boolean alreadyOpened = payload.optBoolean("alreadyOpened");
                        JSONObject messageJson = payload.optJSONObject("message");
                        ChatMessage openedMessage = messageJson == null ? null : client.parseMessage(messageJson, session, 0);
                        // opened clears the error; otherwise alreadyOpened gives its own text, and
                        // neither keeps the default. Success needs opened and a parsed message, so
                        // opened with no message object gives ok false with a null error.
                        if (opened) error = null;
                        else if (alreadyOpened) error = "This message was already opened.";
                        result = new ConnectionSpecBuilder(opened && openedMessage != null, openedMessage, error, alreadyOpened);
                    }
                } catch (Exception error) {
                    // Any exception becomes a failed result carrying the exception's message,
                    // which may be null.
                    result = new ConnectionSpecBuilder(false, null, error.getMessage(), false);
                }
            }
        }
        if (result == null) result = new ConnectionSpecBuilder(false, null, "Remote session required.", false);
        if (result.ok && result.payload != null) {
            ChatMessage openedMessage = (ChatMessage) result.payload;
            Bitmap photo = null;
            String photoError = "";
            // The photo is fetched here, before the UI hand-off, and only for image types. A
            // failed fetch keeps the opened message and records the error, using a default text
            // when the exception has none.
            if (MainActivity.hasImageMime(openedMessage)) {
                try { photo = activity.downloadPhoto(openedMessage.mediaUrl, openedMessage.fileName); }
                catch (Exception error) { photoError = error.getMessage() == null ? "Photo could not be loaded." : error.getMessage(); }
            }
            Bitmap openedPhoto = photo;
            String openedPhotoError = photoError;
            activity.runOnUiThread(new ChatListAdapter(activity, message, openedMessage, openedPhoto, openedPhotoError));
            return;
        }
        // Failures, including an opened message that could not be parsed, go to AttachmentPreparer
        // kind 14 on the UI thread.
        activity.runOnUiThread(new AttachmentPreparer(activity, result, message, 14));
        return;
    }
        case 17: {
        boolean paused = MainActivity.previewsPaused;
        HttpURLConnection connection = null;
        // Download the attachment into memory, capped at 64 MB, then save it locally
        try {
            connection = activity.openDownloadConnection(12000, 30000, message.mediaUrl, message.fileName, false);
            // A declared length above 64 MB (67,108,864 bytes) fails early. An unknown length of
            // -1 passes, so the loop counts the bytes too.
            if (connection.getContentLength() > 64 * 1024 * 1024) throw new IllegalStateException("File is larger than 64 MB");
            byte[] bytes;
            try (InputStream input = connection.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                int total = 0;
                while ((read = input.read(buffer)) != -1) {
                    total += read;
                    // The running total is checked before each write, so the buffer never holds
                    // more than the limit.
                    if (total > 64 * 1024 * 1024) throw new IllegalStateException("File is larger than 64 MB");
                    output.write(buffer, 0, read);
                }
                bytes = output.toByteArray();
            }
            // A missing or blank file name becomes dw-download- plus the current time in
            // milliseconds.
            File saved = activity.saveFileBytes(bytes, "dw-media", message.fileName == null || message.fileName.trim().isEmpty() ? "dw-download-" + System.currentTimeMillis() : message.fileName);
            if (saved == null) throw new IllegalStateException("Could not save the file");
            // The saved absolute path goes into reference, and the conversation cache is rewritten
            // from groups.
            message.reference = saved.getAbsolutePath();
            activity.chatStore.updateConversationCache(activity.groups);
            activity.runOnUiThread(new AttachmentPreparer(activity, saved, message, 15));
        } catch (Exception error) {
            // Any failure, including the size limit or a failed save, is reported through
            // DispatchRunnable2 kind 25 on the UI thread; the connection is disconnected either
            // way.
            activity.runOnUiThread(new DispatchRunnable2(activity, error, 25));
        } finally {
            if (connection != null) connection.disconnect();
        }
        return;
    }
        default: {
        int index;
        Conversation2 entry = activity.currentChat;
        // A chat left before the server answered, or reloaded since, holds the message as another
        // copy: the chat is the one holding it by its ids.
        if (entry == null || ChatUtils.indexOfMatch(entry.messages, message) < 0) for (Conversation2 chat : activity.groups) if (ChatUtils.indexOfMatch(chat.messages, message) >= 0) entry = chat;
        if (entry != null) {
            // After removal, the row's preview and the header's subtitle come from the last
            // remaining message, or show the placeholder when none are left.
            index = ChatUtils.indexOfMatch(entry.messages, message);
            // When entry holds no match, nothing is removed, but the preview is still recomputed
            // and the list refreshed.
            if (index >= 0) entry.messages.remove(index);
            if (entry.messages.isEmpty()) entry.preview = entry.subtitle = "No messages yet";
            else {
                // For example, removing one of three messages leaves two, and the preview comes
                // from index 1.
                index = entry.messages.size() - 1;
                entry.preview = entry.subtitle = MainActivity.getMessagePreview((ChatMessage) entry.messages.get(index));
            }
            activity.refreshChatList(0);
        }
        return;
    }
        }
    }}
