/*
 * Refetches a chat inbox and hands the result to a dialog's main handler. Phase 0 serves
 * FormsPinView: it checks the session, posts a chatInbox request with the dialog's conversation
 * id, also loads the private chat for direct chats, and then posts a FormsRefreshTask carrying
 * either the page or the caught exception. Any other phase serves PrivateApprovalsDialog with an
 * empty conversation id and posts a PrivateApprovalsTask, where a failure shows up only as a null
 * page. The request id is passed along with each result.
 */
package com.dw.communication;

import org.json.JSONObject;

import constraints.PrivateApprovalsTask;

public final class ChatReopenTask implements Runnable {
    public final int phase;
    public final Object owner;
    public final int chatId;
    public final int requestId;

    public ChatReopenTask(Object owner, int chatId, int requestId, int phase) {
        this.phase = phase;
        this.owner = owner;
        this.chatId = chatId;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        Object target = this.owner;
        int chatId = this.chatId;
        switch (this.phase) {
            case 0:
                FormsPinView dialog = (FormsPinView) target;
                String conversationId = dialog.conversationId;
                PrivateChatSession session = dialog.session;
                PrivateChatInfo snapshot = null;
                Exception exceptionOnBackground;
                FormInboxPage inbox;
                try {
                    JSONObject payload = JsonUtils.buildInboxParams(chatId, conversationId);
                    // The check runs after the payload is built but before the network call, so a
                    // session that fails it never sends a request.
                    WorkValidation.require("Reopen this chat.", session.isSessionValid());
                    JSONObject inboxResponse = CommunicatorUtils.postWorkRequest(((Session) session.account).sessionToken, "chatInbox", payload);
                    String title = dialog.title;
                    inbox = new FormInboxPage(chatId, title, conversationId, inboxResponse);
                    exceptionOnBackground = null;
                } catch (Exception e) {
                    exceptionOnBackground = e;
                    inbox = null;
                }
                // The private chat snapshot is loaded even when the inbox fetch failed; its own
                // errors are dropped and leave snapshot null.
                if (session.isDirectChat() && dialog.canShow()) {
                    try {
                        snapshot = session.loadPrivateChat(chatId);
                    } catch (Exception ignored) {
                    }
                }
                dialog.mainHandler.post(new FormsRefreshTask(dialog, this.requestId, snapshot, exceptionOnBackground, inbox, chatId));
                return;
            default:
                PrivateApprovalsDialog approvalsDialog = (PrivateApprovalsDialog) target;
                FormInboxPage page = null;
                try {
                    ActivityStateCheck2 host = approvalsDialog.host;
                    JSONObject approvalsPayload = JsonUtils.buildInboxParams(chatId, "");
                    WorkValidation.require("Reopen private approvals.", host.isCurrent());
                    JSONObject inboxJson = CommunicatorUtils.postWorkRequest(host.session.sessionToken, "chatInbox", approvalsPayload);
                    String approvalsTitle = approvalsDialog.title;
                    page = new FormInboxPage(chatId, approvalsTitle, "", inboxJson);
                } catch (Exception ignored) {
                }
                approvalsDialog.mainHandler.post(new PrivateApprovalsTask(approvalsDialog, this.requestId, page, 1));
                return;
        }
    }
}
