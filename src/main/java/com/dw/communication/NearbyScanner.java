package com.dw.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.HashSet;

/**
 * Looks for nearby phones that advertise the DW inbox (BluetoothPeerManager.SERVICE_UUID). Each
 * phone seen for the first time runs onFound on the UI thread. Without a scanner (Bluetooth off or
 * missing) nothing starts. close() stops the scan.
 */
public final class NearbyScanner extends ScanCallback implements AutoCloseable {
    public final MainActivity activity;
    public final Runnable onFound;
    public final HashSet<String> seen = new HashSet<>();
    public final BluetoothLeScanner scanner;
    public boolean closed;

    public NearbyScanner(MainActivity activity, Runnable onFound) {
        this.activity = activity;
        this.onFound = onFound;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        // Mode 2 is low-latency scanning, as in BluetoothPeerManager.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(BluetoothPeerManager.SERVICE_UUID)).build();
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().setScanMode(2).build(), this);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (closed || result == null || result.getDevice() == null) return;
        if (seen.add(result.getDevice().getAddress())) activity.runOnUiThread(onFound);
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        if (scanner != null) scanner.stopScan(this);
    }
}
