package com.dw.communication;

/**
 * Delivers the direct release lookup's result on the main thread. A result from a lookup that was
 * cancelled or replaced (its token no longer equals sessionCounter) is dropped; otherwise the newer
 * release, if one was found, is stored and the pending dialogs are re-evaluated.
 */
public final class PostResultTask implements Runnable {
    public final InAppUpdateController owner;
    public final long token;
    public final TextHolder result;

    public PostResultTask(InAppUpdateController owner, long token, TextHolder result) {
        this.owner = owner;
        this.token = token;
        this.result = result;
    }

    @Override
    public final void run() {
        InAppUpdateController owner = this.owner;
        if (token != owner.sessionCounter) return;
        owner.pendingTask = null;
        owner.dialogState.checking = false;
        // The lookup hands over only the newer release's version name.
        if (result != null && result.text != null && !result.text.isEmpty()) {
            owner.dialogState.release = new ReleaseInfo(result.text, null, null, null);
        }
        owner.showPendingDialog();
    }
}
