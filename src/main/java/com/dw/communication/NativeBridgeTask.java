/*
 * Runnable that carries one of four static MiniAppActivity.NativeBridge dispatch calls together
 * with its two string arguments. mode picks the call, so one class can hold any of them until it
 * is run.
 */
package com.dw.communication;

public final class NativeBridgeTask implements Runnable {
    public final int mode;
    public final MiniAppActivity.NativeBridge bridge;
    public final String arg1;
    public final String arg2;

    public NativeBridgeTask(int mode, MiniAppActivity.NativeBridge bridge, String arg1,
            String arg2) {
        this.mode = mode;
        this.bridge = bridge;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        // Modes 0, 1 and 2 are matched explicitly; every other value goes to
        // dispatchPackCallbackTwo.
        switch (mode) {
            case 0: MiniAppActivity.NativeBridge.dispatchSubmitTrailResult(this.bridge, this.arg1, this.arg2); return;
            case 1: MiniAppActivity.NativeBridge.dispatchPackCallbackZero(this.bridge, this.arg1, this.arg2); return;
            case 2: MiniAppActivity.NativeBridge.dispatchLeaderboard(this.bridge, this.arg1, this.arg2); return;
            default: MiniAppActivity.NativeBridge.dispatchPackCallbackTwo(this.bridge, this.arg1, this.arg2); return;
        }
    }
}
