/*
 * Dialog key listener that makes the back key clear an active peer filter and re-render the panel,
 * instead of letting the dialog handle the key.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final PrivateApprovalsDialog panel;

    public BackKeyListener(final PrivateApprovalsDialog panel)
    {
        this.panel = panel;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int n, final KeyEvent keyEvent)
    {
        // Key code 4 is KeyEvent.KEYCODE_BACK; any other key, or back while the filter is empty,
        // returns false so the dialog's default handling runs.
        if (n == 4)
        {
            final PrivateApprovalsDialog panel = this.panel;
            if (!panel.peerFilter.isEmpty())
            {
                // Action 1 is KeyEvent.ACTION_UP, so the filter is cleared once per press; the
                // down event is still consumed by the true return below.
                if (keyEvent.getAction() == 1)
                {
                    if (panel.peerFilter.isEmpty())
                    {
                        panel.dialog.dismiss();
                    }
                    else
                    {
                        // After the filter is reset, the next back press finds it empty and falls
                        // through to the default handling.
                        panel.peerFilter = "";
                        panel.render();
                    }
                }
                return true;
            }
        }

        return false;
    }
}
