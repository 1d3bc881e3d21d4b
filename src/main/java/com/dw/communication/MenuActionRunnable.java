/*
 * Carries out one deferred action on a conversation, chosen by an integer code, by delegating to
 * MainActivity; several codes reach the same call (1 and 12, 4 and 9, 5 and 7, 11 and 15, 14 and
 * 16). Code 2 builds a topic picker from the conversation's recent messages. Code 8 fetches group
 * details through the backend client and posts a TaggedTask back to the UI thread. Any other code
 * re-renders the message list when the target is the chat on screen.
 */
package com.dw.communication;

import android.app.AlertDialog;

import java.util.ArrayList;

/**
 * Runs one of several deferred conversation actions, selected by {@code action}.
 */
public final class MenuActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final Conversation2 target;

    public MenuActionRunnable(MainActivity activity, Conversation2 target, int action) {
        this.action = action;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> activity.openConversationDetails(target, null);
            case 1 -> activity.handleGroupAction(target);
            case 2 -> {
                // Topic threads: collect up to 40 candidates from the latest 500 messages.
                ArrayList<ChatMessage> topics = new ArrayList<>();
                // topics and choices grow together, so the n-th label in choices describes the
                // n-th message in topics; the dialog lists choices while DialogClickDispatcher
                // receives topics.
                ArrayList<String> choices = new ArrayList<>();
                ArrayList<ChatMessage> messages = target.messages;
                // Walks from newest to oldest over at most the last 500 messages; with 700
                // messages i runs from 699 down to 200, and with 30 it runs from 29 down to 0.
                for (int i = messages.size() - 1;
                        i >= Math.max(0, messages.size() - 500);
                        i--) {
                    ChatMessage message = (ChatMessage) messages.get(i);
                    if (JsonUtils.isTopicCandidate(message)) {
                        topics.add(message);
                        choices.add(
                                AppPrefs.truncatePreview(message.conversationId)
                                        + ": "
                                        + AppPrefs.truncatePreview(message.body));
                    }
                    // Checked after each add, so the scan stops as soon as the 40th topic is
                    // found.
                    if (topics.size() >= 40) {
                        break;
                    }
                }
                boolean empty = topics.isEmpty();
                MainActivity mainActivity = activity;
                // With no candidates, an informational dialog is shown and no dispatcher is
                // created.
                if (empty) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle(mainActivity.localize("Topic threads"))
                            .setMessage(
                                    mainActivity.localize(
                                            "No saved text messages available as topics in this group."))
                            .setPositiveButton(mainActivity.localize("Close"), null)
                            .show();
                } else {
                    // The key, the active session and the current chat are read now, when the
                    // dialog is built, and passed to the dispatcher along with target.
                    String conversationKey = mainActivity.computeConversationKey();
                    Session relay2 = mainActivity.activeSession;
                    MainActivity mainActivity2 = activity;
                    Conversation2 currentChat = mainActivity2.currentChat;
                    new AlertDialog.Builder(mainActivity2)
                            .setTitle(mainActivity2.localize("Topics from recent saved messages"))
                            .setItems(
                                    (CharSequence[]) choices.toArray(new String[0]),
                                    new DialogClickDispatcher(
                                            mainActivity2,
                                            relay2,
                                            conversationKey,
                                            currentChat,
                                            target,
                                            topics))
                            .setNegativeButton(activity.localize("Close"), null)
                            .show();
                }
            }
            case 3 -> activity.showGroupOrTopicDialog(target, null);
            case 4 -> activity.showRequestActionDialog(target, null);
            case 5 -> activity.loadMembers(target);
            case 6 -> activity.showRenameGroupDialog(target);
            case 7 -> activity.loadMembers(target);
            case 8 -> {
                // The details are fetched on whatever thread runs this runnable, and only the
                // result is moved to the UI thread as a TaggedTask with tag 7.
                ListResult result =
                        activity.session2.getGroupDetails(target, activity.activeSession);
                activity.runOnUiThread(new TaggedTask(activity, result, target, 7));
            }
            case 9 -> activity.showRequestActionDialog(target, null);
            case 10 -> {
                MainActivity mainActivity3 = activity;
                // Stores an empty theme value under the conversation id, then shows the
                // conversation again.
                ChatThemes.saveTheme(mainActivity3, target.id, "");
                mainActivity3.showConversation(target, false);
            }
            case 11 -> activity.showConversation(target, false);
            case 12 -> activity.handleGroupAction(target);
            case 13 -> activity.refreshConversation(target);
            case 14 -> activity.showChatMenu(target);
            case 15 -> activity.showConversation(target, false);
            case 16 -> activity.showChatMenu(target);
            default -> {
                // Renders only when target is the chat currently open and both views exist; for
                // any other chat, or before the views are created, this code does nothing.
                if (target == activity.currentChat
                        && activity.messageList != null
                        && activity.chatScroll != null) {
                    activity.renderMessages(
                            target,
                            activity.messageList,
                            activity.chatScroll);
                }
            }
        }
    }
}
