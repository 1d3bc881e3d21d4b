package com.dw.communication;

import android.content.DialogInterface;

public final
class ConfirmListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final ProfessionalNetworkView controller;
    public final Runnable action;

    public ConfirmListener(ProfessionalNetworkView controller, Runnable action, int mode)
    {
        this.mode = mode;
        this.controller = controller;
        this.action = action;
    }

    /**
     * Both modes run the action only while the controller can update.
     */
    public final void onClick(DialogInterface di, int which)
    {
        switch (mode) {
            case 0:
                if (controller.canUpdate()) action.run();
                return;
            // Loading is finished and the draft cleared before the action runs, so the action sees
            // no draft.
            default: {
                ProfessionalNetworkView controller = this.controller;
                if (controller.canUpdate()) {
                    controller.finishLoading();
                    controller.draft = null;
                    action.run();
                }
            }
        }
    }
}
