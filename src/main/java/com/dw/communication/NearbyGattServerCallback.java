/*
 * GATT server side of nearby messaging for a BluetoothPeerManager. Reads of the identity
 * characteristic return owner.identityBytes from the requested offset. Writes to the message
 * characteristic are assembled, opened and posted when new. A successful add of the service starts
 * advertising. All three callbacks read the owner's shared state (gattServer, active,
 * identityBytes) and report status or errors through it.
 */
package com.dw.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;

public final class NearbyGattServerCallback extends BluetoothGattServerCallback {
    public final BluetoothPeerManager owner;

    public NearbyGattServerCallback(BluetoothPeerManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCharacteristicReadRequest(BluetoothDevice device,
            int mode, int index,
            BluetoothGattCharacteristic characteristic) {
        // Offsets from 0 up to the array length are valid. Example: with 20 identity bytes, offset
        // 16 returns the last 4, offset 20 returns an empty value, and offset 21 or any other
        // mismatch gets GATT_INVALID_OFFSET.
        if (owner.gattServer == null ||
                characteristic == null ||
                !BluetoothPeerManager.IDENTITY_CHARACTERISTIC_UUID
                .equals(characteristic.getUuid()) ||
                owner.identityBytes == null ||
                index < 0 ||
                index > owner.identityBytes.length) {
            // A response needs a server, so without one the request goes unanswered.
            if (owner.gattServer != null) {
                owner.gattServer.sendResponse(device, mode,
                        BluetoothGatt.GATT_INVALID_OFFSET,
                        index, null);
            }
            return;
        }
        byte[] value = Arrays.copyOfRange(owner.identityBytes, index,
                owner.identityBytes.length);
        owner.gattServer.sendResponse(device, mode,
                BluetoothGatt.GATT_SUCCESS, index, value);
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device,
            int mode,
            BluetoothGattCharacteristic characteristic,
            boolean prepared, boolean responseNeeded, int index, byte[] value) {
        int status;
        // Only a single, non-prepared write at offset 0 to the message characteristic is accepted,
        // and only while owner.active is true.
        if (!owner.active || prepared || index != 0 ||
                characteristic == null || !BluetoothPeerManager.MESSAGE_CHARACTERISTIC_UUID
                .equals(characteristic.getUuid()) ||
                value == null) {
            status = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
        } else {
            try {
                // A null device is treated as an empty address for assembly.
                String address = device == null ? "" : device.getAddress();
                // When assemble returns null nothing is opened, but the write is still answered
                // with GATT_SUCCESS.
                byte[] envelope = owner.peerStore.assemble(System.currentTimeMillis(), address, value);
                if (envelope != null) {
                    // Any exception from assembling or opening is reported and answered with
                    // status 0x101 instead of success.
                    ContactLink message = IdentityCodec.openMessage(envelope,
                            owner.listener.getPublicKey(), owner.identityKeyPair,
                            System.currentTimeMillis());
                    // The message is posted only when markSeen returns true for its id.
                    if (owner.markSeen(message.id)) {
                        owner.post(new ScheduledTask(this, message, 9));
                    }
                }
                status = BluetoothGatt.GATT_SUCCESS;
            } catch (Exception e) {
                owner.reportError(BluetoothPeerManager.messageOf(e,
                        "An unverified nearby message was rejected."));
                status = 0x101;
            }
        }
        // Writes that don't ask for a response get none, whatever the status.
        if (responseNeeded && owner.gattServer != null) {
            owner.gattServer.sendResponse(device, mode, status, index, null);
        }
    }

    @Override
    public final void onServiceAdded(int status,
            BluetoothGattService service) {
        // Events for other services, or while owner.active is false, are ignored.
        if (!owner.active ||
                service == null ||
                !BluetoothPeerManager.SERVICE_UUID.equals(service.getUuid())) {
            return;
        }
        // Only events for this service reach here. A failed add is reported and advertising is not
        // started.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            owner.reportError("This phone could not publish its nearby inbox.");
            return;
        }
        try {
            // Advertising starts only after the service is in place. The ready text is posted only
            // if starting does not throw; a SecurityException becomes a permission message
            // instead.
            owner.startAdvertising();
            owner.post(new TextUpdateTask(owner,
                    "Nearby direct is ready. Keep this screen open on both phones.",
                    0));
        } catch (SecurityException e) {
            owner.reportError("Bluetooth permission is required for nearby messaging.");
        }
    }
}
