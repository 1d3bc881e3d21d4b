package constraints;

import com.dw.communication.FormInboxPage;
import com.dw.communication.PrivateApprovalsDialog;

/**
 * Hands a loaded page of private approvals to its dialog on the main thread (mode 1). A page from
 * a request that is no longer the latest is dropped; a null page means the load failed. A reload
 * asked for while loading starts now.
 */
public final class PrivateApprovalsTask implements Runnable {
    public final PrivateApprovalsDialog dialog;
    public final int requestId;
    public final FormInboxPage page;
    public final int mode;

    public PrivateApprovalsTask(PrivateApprovalsDialog dialog, int requestId, FormInboxPage page, int mode) {
        this.dialog = dialog;
        this.requestId = requestId;
        this.page = page;
        this.mode = mode;
    }

    @Override
    public final void run() {
        PrivateApprovalsDialog d = dialog;
        if (requestId != d.requestId || !d.isUsable()) {
            return;
        }
        d.loading = false;
        if (page == null) {
            d.errorMessage = "Private approvals could not be loaded.";
        } else {
            // A first page arrives after load(0) emptied the list; a further page is appended.
            d.page = page;
            for (Object approval : page.approvals) {
                d.approvals.add((org.json.JSONObject) approval);
            }
        }
        d.render();
        if (d.reloadQueued) {
            d.reloadQueued = false;
            d.load(0);
        }
    }
}
