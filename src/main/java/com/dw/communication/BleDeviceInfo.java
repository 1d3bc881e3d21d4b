package com.dw.communication;

/** A Bluetooth peer as shown in the list: its address, name, status line and whether it can take messages. */
public final class BleDeviceInfo {
    public final String address;
    public final String name;
    public final String status;
    public final boolean ready;

    public BleDeviceInfo(String address, String name, String status, boolean ready) {
        this.address = address;
        this.name = name;
        this.status = status;
        this.ready = ready;
    }
}
