/*
 * Static helpers. writeCharacteristic uses the BluetoothGatt overload that takes the value and a
 * write type, always passing the default type, and returns its int status. urlEncode applies UTF-8
 * form encoding, turning spaces into plus signs.
 */
package com.dw.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class WriteCompat {
    public static int writeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                          final byte[] value) {
        return gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public static String urlEncode(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
