/*
 * Collects the addresses of BLE devices found in a scan into a shared set, keeping only results
 * whose service data for serviceUuid passes the filter. If the scan fails to start, a status
 * message is set on the activity instead.
 */
package com.dw.communication;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.HashSet;

public final class BleScanCallback extends ScanCallback {
    public final AttendanceActivity activity;
    public final ParcelUuid serviceUuid;
    public final byte[] filterData;
    /**
     * The set comes from the caller, so repeated sightings of one address collapse into a single
     * entry.
     */
    public final HashSet foundAddresses;

    public BleScanCallback(AttendanceActivity activity, ParcelUuid serviceUuid, byte[] filterData, HashSet foundAddresses) {
        super();
        this.activity = activity;
        this.serviceUuid = serviceUuid;
        this.filterData = filterData;
        this.foundAddresses = foundAddresses;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        if (result.getScanRecord() == null) return;
        byte[] serviceData = result.getScanRecord().getServiceData(serviceUuid);
        byte[] filterData = this.filterData;
        // A result is accepted when no filter is set or when the record has no service data for
        // the UUID. Only a present payload with different bytes is rejected, and Arrays.equals
        // compares contents, not references.
        boolean accept = filterData == null || serviceData == null || Arrays.equals(filterData, serviceData);
        if (!accept) return;
        String deviceAddress = result.getDevice().getAddress();
        foundAddresses.add(deviceAddress);
    }

    @Override
    public final void onScanFailed(int errorCode) {
        activity.bluetoothStatus = "Bluetooth scan could not start.";
    }
}
