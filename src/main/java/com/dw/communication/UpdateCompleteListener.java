/*
 * Forwards each install-state change to the in-app update controller by posting a ScheduledTask to
 * the controller's main handler. The handling therefore runs on that handler's thread rather than
 * the caller's.
 */
package com.dw.communication;

import com.google.android.play.core.install.zza;

import updates.InstallStateObserver;

public final class UpdateCompleteListener implements InstallStateObserver {
    public final InAppUpdateController owner;

    public UpdateCompleteListener(InAppUpdateController owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(Object data) {
        zza state = (zza) data;
        owner.mainHandler.post(new ScheduledTask(owner, state, 12));
    }
}
