/*
 * Applies a finished translation to a chat message, but only while the message is still the one
 * the request was made for. onTextReady finds the message's current copy, drops the result when
 * its body, mute or lock state, sender label or conversation membership has changed, and clears
 * the compound drawables on the row's view. When the translation target still matches, the edit is
 * applied, the review draft and row text are updated, and the conversation cache is saved. Every
 * path ends by refreshing the chat view.
 */
package com.dw.communication;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

public final class TranslationResultCallback implements TextResultListener {

    public final MainActivity activity;
    public final String key;
    public final Conversation2 source;
    public final ChatMessage target;
    public final String language;
    public final String expected;
    public final TextView view;
    public final String original;
    public final boolean retry;

    public TranslationResultCallback(MainActivity mainActivity, String str, Conversation2 conversation2, ChatMessage threadEntry, String str2, String str3, TextView textView, String str4, boolean retry) {
        this.activity = mainActivity;
        this.key = str;
        this.source = conversation2;
        this.target = threadEntry;
        this.language = str2;
        this.expected = str3;
        this.view = textView;
        this.original = str4;
        this.retry = retry;
    }

    @Override
    public final void onTextReady(String str, String str2, boolean flag) {
        ArrayList<ChatMessage> arrayList;
        MainActivity mainActivity = this.activity;
        // The key is removed on every path, even when the result is discarded.
        mainActivity.expandedIds2.remove(this.key);
        Conversation2 conversation2 = this.source;
        if (conversation2 == null) {
            arrayList = null;
        } else {
            arrayList = conversation2.messages;
        }
        // The message's current copy in the conversation is preferred; the captured target is used
        // when none matches or there is no conversation.
        ChatMessage findMatchingMessage = ChatUtils.findMatchingMessage(arrayList, this.target);
        if (findMatchingMessage == null) {
            findMatchingMessage = this.target;
        }
        // Any change makes the answer stale: for example, a sender label no longer equal to
        // expected, or a conversation gone from groups, only clears the drawables and redraws.
        if (!Objects.equals(this.language, findMatchingMessage.body) || findMatchingMessage.muted || findMatchingMessage.locked || !this.expected.equals(MainActivity.getSenderLabel(findMatchingMessage)) || (conversation2 != null && !mainActivity.groups.contains(conversation2))) {
            MainActivity.clearCompoundDrawables(this.view);
            mainActivity.refreshChatView(mainActivity.currentChat, mainActivity.messageList, mainActivity.chatScroll);
            return;
        }
        // The view cached under the message key wins over the captured one; when they differ, both
        // get their drawables cleared.
        TextView textView = (TextView) mainActivity.attachmentCache.get(MainActivity.getMessageKey(findMatchingMessage));
        if (textView == null) {
            textView = this.view;
        }
        MainActivity.clearCompoundDrawables(this.view);
        if (textView != this.view) {
            MainActivity.clearCompoundDrawables(textView);
        }
        // A changed translation target, compared ignoring case, discards the text but still
        // redraws.
        if (this.original.equalsIgnoreCase(mainActivity.getTranslationTarget(findMatchingMessage))) {
            // The tier is read from the status only for non-blank text; blank text gets an empty
            // tier.
            String translationTier = str != null && !str.trim().isEmpty() ? CommunicatorUtils.translationTierOf(str2) : "";
            ChatMessage applyEdit = ChatUtils.applyEdit(conversation2 != null ? conversation2.messages : null, this.target, this.original, this.retry, str, translationTier, CommunicatorUtils.isNeedsReviewTranslation(str2));
            // A null edit result leaves the cache untouched and only redraws.
            if (applyEdit == null) {
                mainActivity.refreshChatView(mainActivity.currentChat, mainActivity.messageList, mainActivity.chatScroll);
                return;
            }
            // A non-blank bcc is kept for review when the check flagged it and otherwise drops the
            // stored draft for this message. Otherwise, if no translation can be looked up after
            // the update, the view shows the unavailable message and uses it as its content
            // description; an answer with no view leaves the drawing to the chat's rows.
            if (applyEdit.translation != null && !applyEdit.translation.trim().isEmpty()) {
                if (CommunicatorUtils.isNeedsReviewTranslation(str2)) mainActivity.draftsByThread.put(mainActivity.messageKey(applyEdit), new TranslationReview(applyEdit.translation, str2));
                else mainActivity.draftsByThread.remove(mainActivity.messageKey(applyEdit));
                mainActivity.updateMessageView(textView, applyEdit);
            } else {
                mainActivity.updateMessageView(textView, applyEdit);
                if (mainActivity.lookupTranslation(applyEdit) == null && textView != null) {
                    String translationUnavailableMessage = mainActivity.translationUnavailableMessage(str2);
                    textView.setText(translationUnavailableMessage);
                    textView.setContentDescription(translationUnavailableMessage);
                }
            }
            String stableId = MainActivity.getStableId(applyEdit);
            // Messages without a stable id get no icon task.
            if (!stableId.isEmpty()) {
                MessageIconTask task = new MessageIconTask(mainActivity, stableId, applyEdit, 2);
                mainActivity.runOnUiThread(task);
            }
            // The conversation cache is saved only after a successful edit; the other paths only
            // redraw.
            mainActivity.chatStore.updateConversationCache(mainActivity.groups);
            mainActivity.refreshChatView(mainActivity.currentChat, mainActivity.messageList, mainActivity.chatScroll);
            return;
        }
        mainActivity.refreshChatView(mainActivity.currentChat, mainActivity.messageList, mainActivity.chatScroll);
    }
}
