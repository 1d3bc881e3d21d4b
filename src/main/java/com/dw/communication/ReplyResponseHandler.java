/*
 * Applies a server response to the ConversationPanel that issued it, using the panel's pending
 * request, reply box, status text, list state and schedule dialog. For a sent reply it checks the
 * returned message against the request still held in pendingRequest and clears the draft only on a
 * match. A rejected confirmation therefore leaves the text for another try. Failures surface as
 * thrown exceptions, and in the reply case the panel is left unchanged until every check passes.
 */
package com.dw.communication;

import android.app.Dialog;

import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one JSON reply for ConversationPanel. kind 0 confirms a sent reply, kind 1 applies a
 * schedule update, and any other kind reads a capability flag.
 */
public final class ReplyResponseHandler implements JsonCallback5 {
    public final int kind;
    public final ConversationPanel owner;

    public ReplyResponseHandler(ConversationPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public final void onResult(JSONObject response) throws JSONException {
        switch (kind) {
            case 0: {
                JSONObject message = response.getJSONObject("message");
                // The id is read from objectId, falling back to id when objectId is absent.
                if (!JsonUtils.isValidId(message.optString("objectId", message.optString("id")))) {
                    throw new IllegalArgumentException("Invalid message identity.");
                }
                // Deleted, view-once, encrypted and locked messages are refused rather than
                // treated as confirmed.
                if (message.optBoolean("deleted") || message.optBoolean("viewOnce")
                        || !message.optString("encryptedPayload").isEmpty()
                        || "locked".equals(message.optString("deliveryState"))) {
                    throw new IllegalArgumentException(
                            "This topic message is unavailable.");
                }
                String replyBody = JsonUtils.cleanText(message.getString("body"));
                AppPrefs.truncatePreview(message.optString("sender"));
                // Parsed only to reject a sentAt that isn't an ISO-8601 instant; the value is not
                // kept.
                Instant.parse(message.getString("sentAt"));
                AppPrefs.truncatePreview(message.optString("errorCode"));
                ConversationPanel owner = this.owner;
                // pendingRequest must still hold the sent request, whose body is JSON text.
                Payload expected = owner.pendingRequest;
                JSONObject requested = new JSONObject(expected.body);
                // Evaluates as body differs OR (clientMessageId present AND differs), so a message
                // without clientMessageId is matched on its body alone.
                if (!replyBody.equals(requested.getString("body"))
                        || !message.optString("clientMessageId").isEmpty()
                        && !message.getString("clientMessageId")
                        .equals(requested.getString("clientMessageId"))) {
                    throw new IllegalArgumentException(
                            "Reply confirmation is unavailable. Your text is still here.");
                }
                owner.pendingRequest = null;
                owner.replyInput.setText("");
                owner.statusView.setText(owner.appContext.activity.localize("Reply sent"));
                owner.loadList(false);
                break;
            }
            case 1: {
                ConversationPanel owner = this.owner;
                // The page is applied before pendingRequest is cleared and the dialog closed, so a
                // throw here leaves both in place.
                owner.listState.applyConversationPage(response, true, false, "");
                owner.pendingRequest = null;
                Dialog dialog = owner.scheduleDialog;
                if (dialog != null) dialog.dismiss();
                owner.renderList();
                break;
            }
            default: {
                ConversationPanel owner = this.owner;
                // The flag read depends on the current view, and getBoolean throws when that key
                // is absent, leaving canSchedule unchanged.
                String key = owner.scheduledView ? "scheduling" : "threads";
                owner.canSchedule = response.getBoolean(key);
                // In the scheduled view the list loads even when the flag is false.
                if (owner.canSchedule || owner.scheduledView) owner.loadList(false);
                else owner.statusView.setText(owner.appContext.activity
                        .localize("Topic threads are unavailable on this server."));
                break;
            }
        }
    }
}
