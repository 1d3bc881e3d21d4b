/*
 * Handles key presses on three kinds of dialog, each guarded by a ConditionalGate: while the gate
 * is active a back press is swallowed without effect. Only the back key is consumed, and its
 * action runs on ACTION_UP: closing or stepping back in an AuditActionDialog, calling onBack on an
 * ApprovalDialog, or calling refresh on a DialogPresenter.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;
    public final Object target;
    public final Object guard;

    public DialogKeyListener(Object target, Object guard, int kind) {
        this.kind = kind;
        this.target = target;
        this.guard = guard;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return switch (kind) {
            case 0 -> {
                ApprovalDialog approvalDialog = (ApprovalDialog) target;
                ConditionalGate busyGate = (ConditionalGate) guard;
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    yield false;
                }
                // Returning true for the back ACTION_DOWN as well keeps the dialog's own back
                // handling from cancelling it, while acting only on ACTION_UP runs the action once
                // per press.
                if (event.getAction() == KeyEvent.ACTION_UP && !busyGate.isActive()) {
                    approvalDialog.onBack();
                }
                yield true;
            }
            case 1 -> {
                AuditActionDialog actionDialog = (AuditActionDialog) target;
                ConditionalGate busyGate = (ConditionalGate) guard;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!busyGate.isActive()) {
                        // The list screen closes the dialog outright; other screens step back inside it.
                        if (actionDialog.mode == AuditActionDialog.Mode.LIST) {
                            actionDialog.dialog.dismiss();
                        } else {
                            actionDialog.goBack();
                        }
                    }
                    yield true;
                }
                // Reached for back key-down events, which are still consumed, and for every other
                // key, which is passed on.
                yield keyCode == KeyEvent.KEYCODE_BACK;
            }
            default -> {
                DialogPresenter workDialog = (DialogPresenter) target;
                ConditionalGate busyGate = (ConditionalGate) guard;
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    yield false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && !busyGate.isActive()) {
                    workDialog.refresh();
                }
                yield true;
            }
        };
    }
}
