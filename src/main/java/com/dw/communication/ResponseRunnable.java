package com.dw.communication;

import org.json.JSONObject;

/**
 * Hands a background load's outcome (DeferredTask2 kinds 2 and 3) to its dialog on the main
 * thread: kind 0 to an ApprovalDialog with a JsonCallback, kind 1 to a DialogPresenter with a
 * JsonCallback2. The result counts only while the dialog's gate still holds this load's token;
 * the load slot is then freed and the busy state cleared before the error is shown or the
 * callback runs. A callback that throws is shown as an error. forceRefresh is the flag the load
 * was started with.
 */
public final class ResponseRunnable implements Runnable {
    public final Object owner;
    public final long token;
    public final Exception error;
    public final boolean forceRefresh;
    public final Object callback;
    public final JSONObject result;
    public final int kind;

    public ResponseRunnable(Object owner, long token, Exception error, boolean forceRefresh, Object callback,
                            JSONObject result, int kind) {
        this.owner = owner;
        this.token = token;
        this.error = error;
        this.forceRefresh = forceRefresh;
        this.callback = callback;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ApprovalDialog dialog = (ApprovalDialog) owner;
            if (!claim(dialog.session) || !dialog.canShow()) return;
            dialog.setBusy(false);
            if (error != null) {
                dialog.showError(error);
                return;
            }
            try {
                ((JsonCallback) callback).handle(result);
            } catch (Exception e) {
                dialog.showError(e);
            }
        } else {
            DialogPresenter presenter = (DialogPresenter) owner;
            if (!claim(presenter.dialogGate) || !presenter.isActive()) return;
            presenter.setBusy(false);
            if (error != null) {
                presenter.showError(error);
                return;
            }
            try {
                ((JsonCallback2) callback).onResult(result);
            } catch (Exception e) {
                presenter.showError(e);
            }
        }
    }

    /** Frees the gate's load slot if this load is still the current one. */
    private boolean claim(ConditionalGate gate) {
        synchronized (gate) {
            if (!gate.isCurrent(token)) return false;
            gate.ready = false;
            return true;
        }
    }
}
