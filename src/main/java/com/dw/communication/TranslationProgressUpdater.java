/*
 * Shows the state of the translation language download in MainActivity's banner and, when present,
 * its status row. The flags give three states: downloading wins over ready, and neither means
 * paused. On ready the banner is hidden, and recent messages of the open chat that still lack a
 * translation are marked again, saved and handed to a posted task; in every other state the banner
 * is shown.
 */
package com.dw.communication;

import util.StringFormatter;

public final class TranslationProgressUpdater {

    public final MainActivity activity;

    public TranslationProgressUpdater(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void updateTranslationProgress(String language, String detail, boolean downloading, boolean ready) {
        MainActivity mainActivity = this.activity;
        // Nothing changes, not even retryCount, until the banner container exists.
        if (mainActivity.attachmentContainer != null) {
            mainActivity.retryCount++;
            mainActivity.chatAdapter = null;
            // The language is kept as errorMessage only in the paused state; otherwise it is
            // cleared.
            mainActivity.errorMessage = (downloading || ready) ? "" : language;
            mainActivity.backButton.setVisibility(downloading ? 0 : 8);
            mainActivity.progressBar.setIndeterminate(downloading);
            mainActivity.progressBar.setProgress(ready ? 100 : 0);
            String strFormatLanguages = mainActivity.formatLanguages(language);
            mainActivity.titleView2.setText(mainActivity.localize(downloading ? "Preparing translation language" : ready ? "Translation language ready" : "Translation download paused"));
            // This line uses detail as passed; the "Managed by Android" fallback below applies
            // only to the status row.
            mainActivity.downloadDetailView.setText(StringFormatter.builderOf(strFormatLanguages, "  ·  ").append(mainActivity.localize(detail)).append("  ·  ").append(mainActivity.localize(mainActivity.getDataUsageLabel())).toString());
            // The status row is updated only when both its text and its button exist.
            if (mainActivity.statusText != null && mainActivity.prepareButton != null) {
                String strFormatLanguages2 = mainActivity.formatLanguages(language);
                if (detail == null || detail.trim().isEmpty()) {
                    detail = "Managed by Android";
                }
                mainActivity.statusText.setText(strFormatLanguages2 + "  ·  " + mainActivity.localize(detail) + "  ·  " + mainActivity.localize(mainActivity.getDataUsageLabel()));
                mainActivity.prepareButton.setText(mainActivity.localize(downloading ? "Pause" : ready ? "Ready" : "Retry"));
                // The button is disabled only once the language is ready.
                mainActivity.prepareButton.setEnabled(!ready);
                mainActivity.updateDownloadState(mainActivity.iconView, ready, downloading, false);
            }
            if (ready) {
                mainActivity.progressBar.setIndeterminate(false);
                mainActivity.attachmentContainer.setVisibility(8);
                Conversation2 conversation2 = mainActivity.currentChat;
                if (conversation2 == null || !mainActivity.needsInlineTranslation(conversation2)) {
                    return;
                }
                // Re-queue translation for at most 8 of the newest untranslated messages.
                int remaining = 8;
                String targetLanguage = mainActivity.targetLanguageOf(mainActivity.currentChat);
                boolean changed = false;
                // Walks from the newest message backwards and stops after 8 matches or at the
                // oldest; muted messages, blank senders, already translated ones and those failing
                // matchesInviteTarget are skipped.
                for (int size = mainActivity.currentChat.messages.size() - 1; size >= 0 && remaining > 0; size--) {
                    ChatMessage chatMessage = (ChatMessage) mainActivity.currentChat.messages.get(size);
                    if (chatMessage != null && !chatMessage.muted && chatMessage.body != null && !chatMessage.body.trim().isEmpty() && mainActivity.translationOf(chatMessage).isEmpty() && ChatUtils.matchesInviteTarget(chatMessage, targetLanguage)) {
                        chatMessage.sourceUrl = "";
                        remaining--;
                        changed = true;
                    }
                }
                if (changed) {
                    // Saving and posting happen only when at least one message was cleared.
                    mainActivity.chatStore.updateConversationCache(mainActivity.groups);
                    Conversation2 chat = mainActivity.currentChat;
                    mainActivity.contentContainer.post(new ChatLongClickListener(mainActivity, chat, 17));
                    return;
                }
                return;
            }
            mainActivity.attachmentContainer.setVisibility(0);
        }
    }
}
