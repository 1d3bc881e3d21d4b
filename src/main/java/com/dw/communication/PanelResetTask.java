/*
 * Runs one of two jobs on a FormsPinView. Kind 0 clears and hides the panel, but while canShow()
 * is true it reposts itself every 500 ms instead. Any other kind reloads forms from the start, or
 * only sets pending when a load is already running.
 */
package com.dw.communication;

import android.app.Dialog;
import android.view.ViewGroup;

public final class PanelResetTask implements Runnable {
    public final int kind;
    public final FormsPinView panel;

    public PanelResetTask(FormsPinView panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FormsPinView panel = this.panel;
                if (panel.canShow()) {
                    // Reposting this same runnable makes the check repeat until canShow() turns
                    // false.
                    panel.mainHandler.postDelayed((Runnable)this, 500L);
                } else {
                    ++panel.requestId;
                    panel.forms.clear();
                    panel.approvals.clear();
                    panel.result = null;
                    panel.pager = null;
                    panel.countView.setText("");
                    ViewGroup viewGroup = panel.formsList;
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                    }
                    Dialog dialog = panel.drawerDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // 8 is View.GONE.
                    panel.setVisibility(8);
                }
                return;
            }
            default: {
                FormsPinView panel = this.panel;
                if (panel.loading) {
                    // Sets pending instead of starting a second load alongside the running one.
                    panel.pending = true;
                    return;
                }
                panel.loadForms(0);
                return;
            }
        }
    }
}
