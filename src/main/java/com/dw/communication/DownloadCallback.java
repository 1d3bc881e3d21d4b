/*
 * Receives the outcome of a task started by an InAppUpdateController and updates that controller's
 * flags. On success it ends the active flow, clears the pending request and asks for a new check.
 * On failure it runs the completion action and then, depending on mode, either shows the pending
 * dialog or resets the flow the same way a success does.
 */
package com.dw.communication;

/**
 * Success and failure listener for a task started by an InAppUpdateController;
 * the mode selects how a failure is handled.
 */
public final class DownloadCallback implements e3.f_2, e3.e_2 {

    public final int mode;
    public final InAppUpdateController owner;

    public DownloadCallback(InAppUpdateController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void l(Object obj) {
        Integer resultCode = (Integer) obj;
        InAppUpdateController owner = this.owner;
        owner.flowActive = false;
        owner.pendingRequest = null;
        // Code 0 allows both the check and the dialog again; -1 changes nothing more; any other
        // code marks the prompt as deferred.
        if (resultCode.intValue() == 0) {
            owner.checkState.enabled = true;
            owner.dialogState.prompted = false;
        } else if (resultCode.intValue() != -1) {
            owner.deferredPrompt = true;
        }
        owner.requestUpdateCheck(false);
    }

    @Override
    public final void h(Exception exc) {
        switch (mode) {
            // Mode 1 leaves pendingRequest as it is.
            case 1:
                InAppUpdateController owner = this.owner;
                owner.failureAction.run();
                owner.flowActive = false;
                owner.deferredPrompt = true;
                owner.showPendingDialog();
                break;
            default:
                InAppUpdateController owner2 = this.owner;
                owner2.failureAction.run();
                owner2.flowActive = false;
                owner2.pendingRequest = null;
                owner2.deferredPrompt = true;
                owner2.requestUpdateCheck(false);
                break;
        }
    }
}
