/*
 * Reports a failed Bluetooth LE advertising start to one of two owners, chosen by mode. Mode 0
 * treats the owner as AttendanceActivity, clears its stored callback and shows a toast. Any other
 * mode treats the owner as BluetoothPeerManager and posts a text update that includes the error
 * code.
 */
package com.dw.communication;

import android.bluetooth.le.AdvertiseCallback;

import app.bridge.DialogHelper;

public final class AdvertiseFailureCallback extends AdvertiseCallback {
    public final int mode;
    public final Object owner;

    public AdvertiseFailureCallback(Object owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onStartFailure(int errorCode) {
        switch (this.mode) {
            case 0:
                AttendanceActivity activity = (AttendanceActivity) this.owner;
                activity.advertiseCallback = null;
                activity.showToast("Could not make this phone findable.");
                return;
            default:
                BluetoothPeerManager manager = (BluetoothPeerManager) this.owner;
                String message = DialogHelper.concat(errorCode, "This phone can find nearby users, but its inbox could not be advertised (code ", ").");
                manager.post(new TextUpdateTask(manager, message, 0));
                return;
        }
    }
}
