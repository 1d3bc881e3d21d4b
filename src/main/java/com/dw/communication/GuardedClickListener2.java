/*
 * On click, runs the stored action only while its dialog presenter is active and its dialogGate is
 * not; otherwise the click is ignored. Both kinds apply the same check and differ only in the case
 * taken.
 */
package com.dw.communication;

import android.view.View;

public final class GuardedClickListener2 implements View.OnClickListener {
    public final int kind;
    public final DialogPresenter owner;
    public final Runnable action;

    public GuardedClickListener2(DialogPresenter dialog, Runnable runnable, int mode) {
        this.kind = mode;
        this.owner = dialog;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DialogPresenter primary = this.owner;
                Runnable primaryAction = this.action;
                // Both conditions must hold. If the gate is still active, the click is dropped and
                // not retried.
                if (primary.isActive() && !primary.dialogGate.isActive()) {
                    primaryAction.run();
                    return;
                }
                return;
            default:
                DialogPresenter cancel = this.owner;
                Runnable cancelAction = this.action;
                if (cancel.isActive() && !cancel.dialogGate.isActive()) {
                    cancelAction.run();
                    return;
                }
                return;
        }
    }
}
