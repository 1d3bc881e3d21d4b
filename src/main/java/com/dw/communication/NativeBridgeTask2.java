/*
 * Defers one NativeBridge dispatch as a Runnable. The action number picks the static dispatcher,
 * and the three strings pass through unchanged. Action 0 goes to the language course dispatcher, 1
 * to the game session dispatcher, 2 to the academy dispatcher, and any other value to the world
 * request dispatcher.
 */
package com.dw.communication;

public final class NativeBridgeTask2 implements Runnable {

    public final int action;
    public final MiniAppActivity.NativeBridge bridge;
    public final String firstArg;
    public final String secondArg;
    public final String thirdArg;

    /**
     * requestId is stored as firstArg, rawPayload as secondArg and callbackId as thirdArg. The
     * trailing id selects the action.
     */
    public NativeBridgeTask2(MiniAppActivity.NativeBridge bridge, String requestId, String rawPayload, String callbackId, int id) {
        this.action = id;
        this.bridge = bridge;
        this.firstArg = requestId;
        this.secondArg = rawPayload;
        this.thirdArg = callbackId;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MiniAppActivity.NativeBridge bridge = this.bridge;
                String str = this.firstArg;
                String payload = this.secondArg;
                String callbackId = this.thirdArg;
                MiniAppActivity.NativeBridge.dispatchLanguageCourseRequest(bridge, str, payload, callbackId);
                return;
            case 1:
                MiniAppActivity.NativeBridge bridge2 = this.bridge;
                String str2 = this.firstArg;
                String payload2 = this.secondArg;
                String callbackId2 = this.thirdArg;
                MiniAppActivity.NativeBridge.dispatchGameSession(bridge2, str2, payload2, callbackId2);
                return;
            case 2:
                MiniAppActivity.NativeBridge bridge3 = this.bridge;
                String str3 = this.firstArg;
                String payload3 = this.secondArg;
                String callbackId3 = this.thirdArg;
                MiniAppActivity.NativeBridge.dispatchAcademyRequest(bridge3, str3, payload3, callbackId3);
                return;
            // Any value other than 0, 1 or 2, including negatives, ends up here.
            default:
                MiniAppActivity.NativeBridge bridge4 = this.bridge;
                String str4 = this.firstArg;
                String payload4 = this.secondArg;
                String callbackId4 = this.thirdArg;
                MiniAppActivity.NativeBridge.dispatchEaglePrinceWorldRequest(bridge4, str4, payload4, callbackId4);
        }
    }
}
