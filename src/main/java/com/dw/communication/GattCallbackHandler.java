/*
 * Relays Bluetooth GATT callbacks to BluetoothPeerManager, which owns the peer table, the handler
 * and identity reads. Each callback first maps the BluetoothGatt to its BleConnection with
 * findPeer and ignores unknown ones. A connection moves through service discovery, an MTU request
 * and then an identity read. Outgoing writes advance one write callback at a time through
 * drainWriteQueue.
 */
package com.dw.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public final class GattCallbackHandler extends BluetoothGattCallback {

    public final BluetoothPeerManager manager;

    public GattCallbackHandler(BluetoothPeerManager manager) {
        this.manager = manager;
    }

    /**
     * This overload reads the value from the characteristic, or uses null when there is none. Both
     * overloads end in onIdentityRead.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic == null ? null : characteristic.getValue();
        manager.onIdentityRead(gatt, characteristic, value, status);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        manager.onIdentityRead(gatt, characteristic, value, status);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BluetoothPeerManager manager = this.manager;
        BleConnection peer = manager.findPeer(gatt);
        if (peer == null || peer.pendingWrites == null) {
            return;
        }
        // A non-zero status drops the whole remaining queue and reports one error. A zero status
        // sends the next queued write.
        if (status != 0) {
            peer.pendingWrites = null;
            manager.reportError("The nearby message was interrupted.");
        } else {
            manager.drainWriteQueue(peer);
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothPeerManager manager = this.manager;
        BleConnection peer = manager.findPeer(gatt);
        if (peer == null) {
            return;
        }
        // Status 0 with newState 2 marks the peer ready and starts service discovery. If discovery
        // cannot start, the error is reported and the peer stays in the table.
        if (status == 0 && newState == 2) {
            peer.ready = true;
            if (!gatt.discoverServices()) {
                manager.reportError("A nearby phone could not be inspected.");
                return;
            }
            return;
        }
        // newState 0 or any non-zero status removes the peer under its device address (an empty
        // string when the device is missing), closes its GATT while ignoring errors, and
        // republishes the peer list. A zero status with any other state changes nothing.
        if (newState == 0 || status != 0) {
            BluetoothDevice device = peer.device;
            BleConnection removed =
                    (BleConnection) manager.peers.remove(device == null ? "" : device.getAddress());
            if (removed != null && removed.gatt != null) {
                try {
                    removed.gatt.close();
                } catch (Exception ignored) {
                }
            }
            manager.publishPeers();
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        BluetoothPeerManager manager = this.manager;
        BleConnection peer = manager.findPeer(gatt);
        if (peer == null) {
            return;
        }
        // On success the MTU is stored, but never below 23; on failure the earlier MTU is kept.
        // The identity is read either way.
        if (status == 0) {
            peer.mtu = Math.max(23, mtu);
        }
        manager.readIdentity(peer);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothPeerManager manager = this.manager;
        BleConnection peer = manager.findPeer(gatt);
        if (peer == null || status != 0) {
            return;
        }
        // Without the service, the characteristics stay unset and no identity read starts from
        // here.
        BluetoothGattService service = gatt.getService(BluetoothPeerManager.SERVICE_UUID);
        if (service == null) {
            return;
        }
        peer.identityCharacteristic =
                service.getCharacteristic(BluetoothPeerManager.IDENTITY_CHARACTERISTIC_UUID);
        peer.writeCharacteristic =
                service.getCharacteristic(BluetoothPeerManager.MESSAGE_CHARACTERISTIC_UUID);
        // If the 517-byte MTU request is accepted, the identity is read in onMtuChanged and a
        // ScheduledTask is also posted for 900 ms. If the request is refused, the identity is read
        // at once.
        if (gatt.requestMtu(517)) {
            manager.handler.postDelayed(
                    new ScheduledTask(this, peer, 10), 900);
        } else {
            manager.readIdentity(peer);
        }
    }
}
