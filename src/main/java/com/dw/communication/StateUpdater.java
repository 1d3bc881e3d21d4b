/*
 * Runnable that sets default mode 3 if the flag is set or 2 otherwise, resets to mode 5 with an
 * empty query and no draft, then re-renders.
 */
package com.dw.communication;

public final class StateUpdater implements Runnable {
    public final ProfessionalNetworkView owner;
    public final boolean flag;

    public StateUpdater(ProfessionalNetworkView owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        owner.defaultMode = flag ? 3 : 2;
        owner.companyQuery = "";
        owner.pendingDraft = null;
        owner.mode = 5;
        owner.render();
    }
}
