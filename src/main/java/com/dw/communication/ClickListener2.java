package com.dw.communication;

import android.view.View;

import org.json.JSONObject;

/**
 * Clicks in the action dialogs, taken only while the dialog is usable and no request is running.
 * Mode 0 runs an action of an ActionRequestDialog, 3 opens the details of one action of an
 * AuditActionDialog, and 4 runs an action of an AuditActionDialog.
 */
public final class ClickListener2 implements View.OnClickListener {
    public final Object owner;
    public final Object target;
    public final int mode;

    public ClickListener2(Object owner, Object target, int mode) {
        this.owner = owner;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ActionRequestDialog dialog = (ActionRequestDialog) owner;
                if (dialog.isActive() && !dialog.state.isRunning()) ((Runnable) target).run();
                return;
            }
            case 3: {
                AuditActionDialog dialog = (AuditActionDialog) owner;
                if (!dialog.isAlive() || dialog.guard.isActive()) return;
                dialog.action = (JSONObject) target;
                dialog.mode = AuditActionDialog.Mode.DETAIL;
                dialog.errorView.setVisibility(View.GONE);
                dialog.render();
                return;
            }
            default: {
                AuditActionDialog dialog = (AuditActionDialog) owner;
                if (dialog.isAlive() && !dialog.guard.isActive()) ((Runnable) target).run();
                return;
            }
        }
    }
}
