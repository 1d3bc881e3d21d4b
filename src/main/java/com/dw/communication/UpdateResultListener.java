/*
 * Handles the result of an in-app update check by updating the controller's shared state, then
 * showing any pending dialog. Three stored counters are compared with the controller's current
 * values. A stale sequence drops the result, a changed start value calls requestUpdateCheck(false)
 * instead, and a changed generation only shows the dialog. Otherwise the result is stored, and its
 * stage decides the deferred-prompt flag and a download toast.
 */
package com.dw.communication;

import android.widget.Toast;
import app.webview.ActionCallback;
import playupdate.UpdateInfo;

public final class UpdateResultListener implements ActionCallback {
    public final InAppUpdateController owner;
    public final long sequence;
    public final long startTick;
    public final long generation;

    public UpdateResultListener(InAppUpdateController owner, long ticks, long id, long generation) {
        this.owner = owner;
        this.sequence = ticks;
        this.startTick = id;
        this.generation = generation;
    }

    @Override
    public void onSuccess(Object value) {
        // The cast expects the callback to deliver an UpdateInfo; any other type throws
        // ClassCastException.
        UpdateInfo result = (UpdateInfo) value;

        // Ignore results of a check that already timed out or was replaced
        if (sequence != owner.timeoutGeneration) return;

        // Clearing the flag and cancelling the timeout stops the timeout task from firing for a
        // check that has already answered.
        owner.checkInProgress = false;

        if (owner.timeoutTask != null) {
            owner.mainHandler.removeCallbacks(owner.timeoutTask);
        }
        owner.timeoutTask = null;

        if (startTick != owner.requestGeneration) {
            owner.requestUpdateCheck(false);
            return;
        }

        // Read and cleared together, so the user-triggered flag applies to this result only.
        boolean userTriggered = owner.pendingCheckFlag;
        owner.pendingCheckFlag = false;
        owner.firstCheck = false;

        if (generation != owner.lastSequence) {
            owner.showPendingDialog();
            return;
        }

        owner.pendingRequest = result;
        int stage = InAppUpdateController.stageForStatus(result.installStatus, result.availability);

        // When availability is 2, stages 9 and 10 are treated as stage 2.
        if (result.availability == 2 && (stage == 9 || stage == 10)) {
            stage = 2;
        }
        owner.promptStage = stage;

        if (stage == 6) {
            owner.deferredPrompt = false;
        }
        // Example: a user-started check reaching stage 3 sets deferredPrompt, while the same stage
        // from a background check leaves it unchanged.
        if ((stage == 1 || stage == 3 || stage == 8) && userTriggered) {
            owner.deferredPrompt = true;
        }
        if (userTriggered && (stage == 5 || stage == 4) && owner.canShowDialog()) {
            Toast.makeText(owner.activity, "Google Play is downloading the update.", Toast.LENGTH_LONG).show();
        }

        owner.showPendingDialog();
    }
}
