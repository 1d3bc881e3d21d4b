package com.dw.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.remote.BackendClient;

import java.util.ArrayDeque;

public final class BleConnection {
   public final BluetoothDevice device;
   public BluetoothGatt gatt;
   public int mtu;
   /** When a scan last reported this peer; peers unseen for 45 s may be evicted. */
   public long lastSeen;
   public boolean ready;
   public boolean connected;
   public String name;
   public String status;
   public BackendClient service;
   public BluetoothGattCharacteristic identityCharacteristic;
   /** True while an identity read is in flight, so a second one is not started. */
   public boolean identityReadPending;
   public BluetoothGattCharacteristic writeCharacteristic;
   public ArrayDeque pendingWrites;

   public BleConnection(BluetoothDevice device, int rssi, long seenAt) {
      // 23 bytes is the default BLE ATT MTU, used until a larger one is negotiated.
      this.mtu = 23;
      this.name = "";
      this.status = "";
      this.device = device;
      this.lastSeen = seenAt;
   }

   public final BleDeviceInfo buildInfo() {
      BluetoothDevice device = this.device;
      // Usable only when flagged ready with both service and write characteristic set; a missing
      // device gives an empty address.
      return new BleDeviceInfo(device == null ? "" : device.getAddress(), this.name, this.status, this.ready && this.service != null && this.writeCharacteristic != null);
   }
}
