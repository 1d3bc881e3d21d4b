/*
 * Handles clicks for a scheduled message in a conversation panel, and the mode given at
 * construction picks the step. Mode 0 opens the schedule dialog. Mode 1 asks for confirmation in a
 * dialog whose positive button gets a mode 2 listener. Mode 2 builds or reuses the cancel request
 * and sends it through the panel.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;

import app.bridge.DialogHelper;

public final class CancelClickListener implements View.OnClickListener {
    public final ScheduledMessage message;
    public final ConversationPanel controller;
    public final int mode;

    public CancelClickListener(ConversationPanel controller, ScheduledMessage message, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                controller.showScheduleDialog(message);
                break;
            case 1: {
                ConversationPanel dialogController = controller;
                StringTranslateFunction appContext = dialogController.appContext;
                // The confirmation opens only while the panel is active, its request lock is not
                // running and no request is pending, so a second cancel cannot start over one
                // already in flight.
                if (dialogController.isActive() && !dialogController.requestLock.isRunning() && dialogController.pendingRequest == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogController.activity);
                    MainActivity activity = appContext.activity;
                    AlertDialog.Builder titledBuilder = builder.setTitle(activity.localize("Cancel scheduled message?"));
                    dialogController.scheduleDialog = DialogHelper.create(activity, "Cancel message",
                            titledBuilder.setMessage(AppPrefs.truncatePreview(message.body)).setNegativeButton(activity.localize("Close"), null), null);
                    dialogController.scheduleDialog.setOnDismissListener(new DialogDismissListener3(dialogController, 1));
                    dialogController.scheduleDialog.show();
                    // Button -1 is the positive button. It is fetched after show() because an
                    // AlertDialog's buttons exist only once it is shown, and replacing its click
                    // listener makes a press run the mode 2 branch.
                    dialogController.scheduleDialog.getButton(-1).setOnClickListener(new CancelClickListener(dialogController, message, 2));
                }
                break;
            }
            default: {
                ConversationPanel dialogController = controller;
                if ((!dialogController.isActive()) || dialogController.requestLock.isRunning()) {
                    return;
                }
                try {
                    // A pending payload is reused rather than rebuilt, so resending after a failed
                    // attempt carries the same request id and body.
                    if (dialogController.pendingRequest == null) {
                        String threadId = dialogController.threadId;
                        JsonUtils.checkMessage(message);
                        dialogController.pendingRequest = new Payload("cancel",
                                JsonUtils.baseRequest(threadId).put("scheduleId", message.id).put("revision", message.revision));
                    }
                    Payload request = dialogController.pendingRequest;
                    dialogController.sendRequest(request.id, new JSONObject(request.body), new ReplyResponseHandler(dialogController, 1));
                } catch (Exception e) {
                    dialogController.showError(e.getMessage());
                }
            }
        }
    }
}
