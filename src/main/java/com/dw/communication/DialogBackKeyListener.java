/*
 * Routes a dialog's back key to a SpaceView, which confirms discarding before a FormActionTask of
 * kind 1 runs.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    public final SpaceView spaceView;

    public DialogBackKeyListener(SpaceView spaceView) {
        this.spaceView = spaceView;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Consumes the back key and acts when it is released.
        if (keyCode != 4) {
            return false;
        }
        if (keyEvent.getAction() == 1) {
            SpaceView spaceView = this.spaceView;
            // Back presses while the view is loading, or when ensureActive returns false, are
            // still consumed, so the dialog does not close on its own.
            if (spaceView.ensureActive() && !spaceView.loading) {
                spaceView.confirmDiscard(new FormActionTask(spaceView, 1));
            }
        }
        return true;
    }
}
