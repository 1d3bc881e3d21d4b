package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import app.bridge.DialogHelper;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Button handler for the topic panel (ConversationPanel); {@code kind} selects the action:
 * 0 opens the topic's source message in its chat, 1 opens the schedule dialog for a new text (or, while a
 * request is unconfirmed, offers to retry it),
 * 2 reloads the list from the start, 4 sends the typed reply and any other kind closes the panel.
 */
public final class RetryDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final ConversationPanel controller;

    public RetryDialogClickListener(ConversationPanel controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        ConversationPanel panel = controller;
        switch (kind) {
            case 0: {
                // The panel closes first; the chat then scrolls to the source message (or says
                // it is unavailable) through the host consumer.
                ScheduledMessage root = (ScheduledMessage) panel.listState.root;
                if (root == null) return;
                panel.mainDialog.dismiss();
                panel.host.accept(root.id);
                return;
            }
            case 1:
                if (!panel.isActive() || panel.requestLock.isRunning()) return;
                if (panel.pendingRequest == null) {
                    panel.showScheduleDialog(null);
                    return;
                }
                // An unconfirmed request may have reached the server: Retry resends it as it was (CancelClickListener
                // 2), Stop retrying drops it and reloads (OptionDialogClickListener 1).
                MainActivity a = panel.appContext.activity;
                panel.scheduleDialog = DialogHelper.create(a, "Retry", new AlertDialog.Builder(a).setTitle(a.localize("Unconfirmed request"))
                        .setMessage(a.localize("The earlier request may have reached the server.")).setNegativeButton(a.localize("Close"), null)
                        .setNeutralButton(a.localize("Stop retrying"), new OptionDialogClickListener(panel, 1)), null);
                panel.scheduleDialog.setOnDismissListener(new DialogDismissListener3(panel, 1));
                panel.scheduleDialog.show();
                panel.scheduleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CancelClickListener(panel, null, 2));
                return;
            case 2:
                if (panel.isActive() && !panel.requestLock.isRunning()) {
                    panel.loadList(false);
                }
                return;
            case 4: {
                if (!panel.isActive() || panel.requestLock.isRunning() || !panel.canReply) return;
                try {
                    // Built once and kept until the server confirms it (ReplyResponseHandler kind
                    // 0), so a retry after an unconfirmed send reuses the same clientMessageId and
                    // the server can drop the duplicate. Edits made meanwhile are not sent.
                    if (panel.pendingRequest == null) {
                        String body = JsonUtils.requireText(panel.replyInput.getText().toString(), 4000, true, "Reply");
                        JSONObject request = JsonUtils.threadJson(panel.threadId)
                                .put("body", body)
                                .put("clientMessageId", UUID.randomUUID().toString());
                        if (panel.topicId != null && !panel.topicId.isEmpty()) {
                            request.put("topicId", panel.topicId);
                        }
                        panel.pendingRequest = new Payload("reply", request);
                    }
                    Payload pending = panel.pendingRequest;
                    panel.sendRequest(pending.id, new JSONObject(pending.body), new ReplyResponseHandler(panel, 0));
                } catch (Exception e) {
                    // Validation and build failures are shown in the panel; the text stays.
                    panel.showError(e.getMessage());
                }
                return;
            }
            default:
                panel.mainDialog.dismiss();
                return;
        }
    }
}
