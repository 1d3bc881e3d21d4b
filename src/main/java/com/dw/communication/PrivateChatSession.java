/*
 * Captures a snapshot of the activity, signed-in session, backend client, open chat, sync
 * generation and user id. It loads one page of a direct chat's inbox only while that snapshot
 * still matches the live activity. loadPrivateChat resolves the chat's peer from accepted
 * contacts, fetches the inbox page, and filters its approvals and counts to that peer, calling
 * isSessionValid around the remote calls. The first constructor instead stores length-capped
 * strings in the same Object fields. The methods cast those fields to the second constructor's
 * types, so they need an object built by that constructor.
 */
package com.dw.communication;

import java.io.IOException;
import java.util.ArrayList;

import app.remote.BackendClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateChatSession {
    public final Object activity, account, service, chat;
    public final long generation;
    public final String userId;

    public PrivateChatSession(long generation, String userId, final String peerId,
                       String accountUserId, String chatType, String chatId) {
        // Caps each string: 120 characters for userId, 4000 for the peer and account ids, and 40
        // for chat type and chat id.
        this.userId = CommunicatorUtils.truncateTo(120, userId);
        this.account = CommunicatorUtils.truncateTo(4000, peerId);
        this.service = CommunicatorUtils.truncateTo(4000, accountUserId);
        this.chat = CommunicatorUtils.truncateTo(40, chatType);
        this.activity = CommunicatorUtils.truncateTo(40, chatId);
        this.generation = generation;
    }

    public PrivateChatSession(long generation, MainActivity context, Conversation2 chat,
                       final Session account, BackendClient backendClient, String userId) {
        activity = context;
        this.account = account;
        service = backendClient;
        this.chat = chat;
        this.generation = generation;
        this.userId = userId;
    }

    /**
     * Throws through WorkValidation.require when the chat is not Direct, contacts fail, no matching
     * contact exists or the session changes. Validity is rechecked after each remote call.
     */
    public final PrivateChatInfo loadPrivateChat(int offset) throws IOException, JSONException {
        Conversation2 chat = (Conversation2) this.chat;
        final Session account = (Session) this.account;
        // Fails with the reopen message before any network call if the snapshot is stale or the
        // chat type is not Direct.
        WorkValidation.require("Reopen this private chat.", isSessionValid() && isDirectChat());
        ListResult contacts = ((BackendClient) service).listContacts(account);
        WorkValidation.require("Contacts unavailable.", contacts.ok);
        // An empty participant means no matching contact has been found yet; the check after the
        // loop rejects it.
        String participant = "";
        for (final ContactInvite item : (ArrayList<ContactInvite>) contacts.items) {
            if (item == null)
                continue;
            String candidateUserId = item.peerId;
            // A contact counts only if it is accepted, its note is a UUID, and its normalized
            // peerId is non-empty and equal to the chat's normalized peerEmail.
            if (!item.isAccepted()
                    || !StreamUtils.isUuid(item.note)
                    || AccountStore.normalizeKey(candidateUserId).isEmpty()
                    || !AccountStore.normalizeKey(candidateUserId).equals(
                        AccountStore.normalizeKey(chat.peerEmail)))
                continue;
            // The contact must also map to this exact chat id through directChatId.
            if (!chat.id.equals(((MainActivity) activity).directChatId(candidateUserId)))
                continue;
            // Several matches are allowed only when they share the same note: notes A and A pass,
            // while A followed by B fails.
            WorkValidation.require("Ambiguous contact identity.", participant.isEmpty() || participant.equals(item.note));
            participant = item.note;
        }
        WorkValidation.require("The contact is no longer available.", isSessionValid() && !participant.isEmpty());
        JSONObject payload = CommunicatorUtils.postWorkRequest(
                account.sessionToken, "chatInbox", JsonUtils.buildInboxParams(offset, ""));
        FormInboxPage page = new FormInboxPage(
                offset, account.objectId, "", payload);
        // Rechecked after the inbox request, so a page fetched for a session that has since
        // changed is never returned.
        WorkValidation.require("Reopen this private chat.", isSessionValid());
        PrivateChatInfo target = new PrivateChatInfo();
        ArrayList items = new ArrayList<>();
        target.items = items;
        target.page = page;
        String peerId = WorkValidation.normalizeUuid(participant);
        target.peerId = peerId;
        // A chat whose peer resolves to the viewer's own id is rejected.
        WorkValidation.require("Invalid private conversation.", !peerId.equals(page.viewerId));
        items.addAll(JsonUtils.buildApprovalList(peerId, page.approvals));
        int pendingCount = 0;
        int totalCount = 0;
        // If several rows carry this peerId, the last one wins; with none, both counts stay 0.
        for (final JSONObject row : (ArrayList<JSONObject>) page.approvalCounts) {
            if (((String) target.peerId).equals(row.optString("peerId"))) {
                pendingCount = row.optInt("pending");
                totalCount = row.optInt("total");
            }
        }
        target.pendingCount = pendingCount;
        target.totalCount = totalCount;
        return target;
    }

    public final boolean isDirectChat() {
        return "Direct".equalsIgnoreCase(((Conversation2) chat).type);
    }

    public final boolean isSessionValid() {
        MainActivity activity = (MainActivity) this.activity;
        // Compares by reference, so a replaced session, client or chat fails the check even when
        // its content is equal. The generation must also equal lastSyncTime4, and the activity
        // must still be alive and showing the chat.
        return activity.currentSession == (Session) account
                && activity.session2 == (BackendClient) service
                && activity.currentChat == (Conversation2) chat
                && activity.lastSyncTime4 == generation
                && userId.equals(activity.session.getUserId())
                && activity.isChatVisible((Conversation2) chat)
                && !activity.isFinishing() && !activity.isDestroyed();
    }
}
