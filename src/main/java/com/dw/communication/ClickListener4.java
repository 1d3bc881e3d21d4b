/*
 * Runs one action once gate.canLoad() allows it. Kinds 0, 1 and 2 ask host to notify the user with
 * "form", "quiz" or "workflow"; any other kind opens the project work picker when an extra
 * activity check also passes.
 */
package com.dw.communication;

import app.remote.BackendClient;

public final class ClickListener4 implements Runnable {
    public final int kind;
    public final FormController gate;
    public final BackendClient host;

    public ClickListener4(FormController gate, BackendClient host, int kind) {
        this.kind = kind;
        this.gate = gate;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (!gate.canLoad()) break;
                host.notifyUser("form");
                break;
            case 1:
                if (!gate.canLoad()) break;
                host.notifyUser("quiz");
                break;
            case 2:
                if (!gate.canLoad()) break;
                host.notifyUser("workflow");
                break;
            default:
                if (!gate.canLoad()) break;
                // For this branch, host.secondary must be an ActivityStateCheck and host.tertiary
                // a MainActivity.
                if (!((ActivityStateCheck)this.host.secondary).getAsBoolean()) break;
                MainActivity.openWorkPicker((MainActivity)this.host.tertiary, "project");
        }
    }
}
