/*
 * Timeout callback posted with a token: kind 0 reports a stalled request on a
 * ConversationPanel, any other kind ends an update check of an InAppUpdateController. In both cases the
 * token must still match the current request, so a timeout posted for an earlier request does
 * nothing.
 */
package com.dw.communication;

public final class DelayedActionRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public final long token;

    public DelayedActionRunnable(Object obj, long token, int kind) {
        this.kind = kind;
        this.target = obj;
        this.token = token;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ConversationPanel panel = (ConversationPanel) this.target;
                // Only reports when the timed-out request is still the current one.
                if (panel.isActive() && panel.requestLock.complete(this.token)) {
                    // The wording depends on whether pendingRequest is still set when the timeout
                    // fires.
                    panel.showError(panel.pendingRequest == null
                            ? "Conversation tools unavailable. The server may not support this feature or the connection is offline."
                            : "Not confirmed. Your text is still here. The request may have reached the server.");
                    panel.updateControls();
                }
                return;
            default:
                InAppUpdateController tracker = (InAppUpdateController) this.target;
                if (tracker.checkInProgress) {
                    long generation = tracker.timeoutGeneration;
                    // Bumping generation first turns any other timeout still holding this token
                    // into a no-op, and the state is reset before resetState, so that call sees
                    // a controller that is no longer checking.
                    if (this.token == generation) {
                        tracker.timeoutGeneration = generation + 1L;
                        tracker.checkInProgress = false;
                        DelayedActionRunnable timeoutTask = tracker.timeoutTask;
                        if (timeoutTask != null) {
                            tracker.mainHandler.removeCallbacks(timeoutTask);
                        }
                        tracker.timeoutTask = null;
                        tracker.resetState();
                    }
                }
                return;
        }
    }
}
