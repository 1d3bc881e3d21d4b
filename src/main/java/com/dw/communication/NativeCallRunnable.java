/*
 * Runs one call-screen action on the native bridge: 0 pauses call translation, 1 opens the app
 * settings, and any other value finishes the call recording.
 */
package com.dw.communication;

public final class NativeCallRunnable implements Runnable {
    public final int action;
    public final CallActivity.NativeBridge bridge;

    public NativeCallRunnable(CallActivity.NativeBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                this.bridge.pauseCallTranslation();
                return;
            }
            case 1: {
                this.bridge.openAppSettings();
                return;
            }
        }
        this.bridge.finishCallRecording();
    }
}
