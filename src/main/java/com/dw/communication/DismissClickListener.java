/*
 * Closes a broadcast dialog after marking the broadcast read, with mode choosing which status is
 * recorded.
 */
package com.dw.communication;

import android.app.Dialog;
import android.view.View;

public final
class DismissClickListener implements View.OnClickListener
{
    public final int mode;
    public final MainActivity activity;
    public final LaunchRequest item;
    public final Dialog dialog;

    public DismissClickListener(MainActivity activity, LaunchRequest item, Dialog dialog, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        String status = "dismissed";
        switch (mode) {
            case 0: {
                MainActivity c = activity;
                LaunchRequest item = this.item;
                Dialog dialog = this.dialog;
                boolean runtimeFlag = MainActivity.previewsPaused;
                c.getClass();
                // Mode 0 records "read" for a broadcast that is not dismissible and "dismissed"
                // for one that is.
                c.markBroadcastRead(item, !item.dismissible ? "read" : status);
                // The status is recorded before the dialog closes.
                dialog.dismiss();
                return;
            }
            default: {
                MainActivity c = activity;
                LaunchRequest broadcast = this.item;
                Dialog dialog = this.dialog;
                boolean runtimeFlag = MainActivity.previewsPaused;
                // Any other mode records "dismissed", whatever the broadcast's dismissible flag
                // says.
                c.markBroadcastRead(broadcast, status);
                dialog.dismiss();
                return;
            }
        }
    }
}
