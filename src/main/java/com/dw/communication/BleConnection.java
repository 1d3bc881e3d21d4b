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
   public long connectTime;
   public boolean ready;
   public boolean connected;
   public String name;
   public String status;
   public BackendClient service;
   public BluetoothGattCharacteristic notifyCharacteristic;
   public BluetoothGattCharacteristic writeCharacteristic;
   public ArrayDeque pendingWrites;

   public BleConnection(BluetoothDevice device, int index, long connectTime) {
      // 23 bytes is the default BLE ATT MTU, used until a larger one is negotiated.
      this.mtu = 23;
      this.name = "";
      this.status = "";
      this.device = device;
      this.connectTime = connectTime;
   }

   public final BleDeviceInfo buildInfo() {
      BluetoothDevice device = this.device;
      // Usable only when flagged ready with both service and write characteristic set; a missing
      // device gives an empty address.
      return new BleDeviceInfo(device == null ? "" : device.getAddress(), this.name, this.status, this.ready && this.service != null && this.writeCharacteristic != null);
   }
}
