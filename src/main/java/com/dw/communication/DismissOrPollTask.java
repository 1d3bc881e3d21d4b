package com.dw.communication;

/**
 * Mode 0 dismisses the owner's dialog. Any other mode is a poll that reschedules itself and stops
 * once the owner is no longer busy.
 */
public final class DismissOrPollTask implements Runnable {

    public final int mode;

    public final TranscribeDialog owner;

    public DismissOrPollTask(TranscribeDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.dialog.dismiss();
                return;
            default:
                {
                    // Poll again in 500 ms for as long as the owner reports it is still busy
                    if (owner.refreshBusyState()) {
                        owner.handler.postDelayed(this, 500L);
                    }
                    return;
                }
        }
    }
}
