package com.dw.communication;

/**
 * Reloads the private approvals dialog. Mode 0 ("Load more") asks for the page after the one shown;
 * any other mode (Retry, reload) starts over from the first page.
 */
public final class ReloadTask implements Runnable {
    public final int mode;
    public final PrivateApprovalsDialog dialog;

    public ReloadTask(PrivateApprovalsDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        PrivateApprovalsDialog dialog = this.dialog;
        FormInboxPage page = dialog.page;
        if (mode == 0 && page != null && page.hasMore) {
            dialog.load(page.nextOffset);
        } else {
            dialog.load(0);
        }
    }
}
