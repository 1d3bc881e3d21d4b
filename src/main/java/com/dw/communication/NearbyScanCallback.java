/*
 * Every single result and every entry of a batch go to owner.onScanResult, so both delivery modes
 * share one path. A null batch is ignored, and a failure reports the platform error code in its
 * message.
 */
package com.dw.communication;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * Forwards BLE scan results and failures to the peer manager.
 */
public final class NearbyScanCallback extends ScanCallback {
    public final BluetoothPeerManager owner;

    public NearbyScanCallback(BluetoothPeerManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        owner.onScanResult(result);
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        if (results == null) return;
        for (ScanResult result : results) owner.onScanResult(result);
    }

    @Override
    public final void onScanFailed(int errorCode) {
        owner.reportError("Nearby scan stopped (code " + errorCode + ").");
    }
}
