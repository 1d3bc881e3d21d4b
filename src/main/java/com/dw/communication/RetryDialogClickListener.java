package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;

/** Button handler for the request dialog; {@code kind} selects the action. */
public final class RetryDialogClickListener implements View.OnClickListener {
    /**
     * kind 0 finishes, 1 asks before retrying, 2 cancels, 3 resends the pending request, 4 sends,
     * and any other value dismisses.
     */
    public final int kind;
    public final ConversationPanel controller;

    public RetryDialogClickListener(ConversationPanel controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                controller.dialog.dismiss();
                controller.onDone.accept(controller.form);
                return;
            case 1: {
                // With nothing pending, the dialog completes with a null result.
                if (controller.pendingRequest == null) {
                    controller.complete(null);
                } else {
                    ActivityRef host = controller.host;
                    // An earlier request may have arrived; ask before sending it again.
                    if (controller.isShowing() && !controller.sender.isBusy() && controller.pendingRequest != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(controller.context);
                        MainActivity activity = host.activity;
                        controller.retryDialog = a0.j_2.c(activity, "Retry",
                                builder.setTitle(activity.localize("Unconfirmed request"))
                                        .setMessage(activity.localize("The earlier request may have reached the server."))
                                        .setNegativeButton(activity.localize("Close"), null)
                                        .setNeutralButton(activity.localize("Stop retrying"),
                                                new DialogButtonAction(controller, 1)), null);
                        controller.retryDialog.setOnDismissListener(new DialogDismissListener3(controller, 2));
                        controller.retryDialog.show();
                        // getButton returns null until the dialog is shown. Setting a listener
                        // also stops the button from dismissing the dialog.
                        controller.retryDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setOnClickListener(new RetryDialogClickListener(controller, 3));
                    }
                }
                return;
            }
            case 2:
                controller.cancelRequest();
                return;
            case 3: {
                if (controller.isShowing() && !controller.sender.isBusy()) {
                    try {
                        Payload request = controller.pendingRequest;
                        // Resends the stored path and body unchanged. Callback kind 1 marks it as
                        // a retry.
                        controller.send(request.id, new JSONObject(request.body),
                                new RequestCallback(controller, 1));
                    } catch (Exception e) {
                        controller.showError(e.getMessage());
                    }
                }
                return;
            }
            case 4: {
                // Sends only after the form has loaded and passed validation.
                if (controller.isShowing() && !controller.sender.isBusy() && controller.loaded && controller.valid) {
                    try {
                        // Built once and kept, so later retries send the same body even if the
                        // note text changes.
                        if (controller.pendingRequest == null) {
                            controller.pendingRequest = AppPrefs.buildRequest(controller.client, controller.form,
                                    controller.noteInput.getText().toString(), controller.options);
                        }
                        Payload request = controller.pendingRequest;
                        controller.send(request.id, new JSONObject(request.body),
                                new RequestCallback(controller, 0));
                    } catch (Exception e) {
                        // Build or send failures are shown in the dialog rather than thrown.
                        controller.showError(e.getMessage());
                    }
                }
                return;
            }
            default:
                controller.dialog.dismiss();
                return;
        }
    }
}
