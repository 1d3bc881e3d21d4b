package com.dw.communication;

import android.view.View;

/**
 * Clicks in the professional network view, taken only while no request is loading. Mode 15 opens
 * the details of a person from the results; mode 16 runs a button's action.
 */
public final class BoundClickListener implements View.OnClickListener {
    public final ProfessionalNetworkView owner;
    public final Object target;
    public final int mode;

    public BoundClickListener(ProfessionalNetworkView owner, Object target, int mode) {
        this.owner = owner;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (owner.loading) return;
        if (mode == 15) {
            owner.loadProfileDetail(((Profile) target).profileId);
        } else {
            ((Runnable) target).run();
        }
    }
}
