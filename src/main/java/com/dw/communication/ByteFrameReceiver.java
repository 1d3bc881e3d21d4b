/*
 * Callback type that takes one frame as a byte array through receive.
 */
package com.dw.communication;

public interface ByteFrameReceiver {
    void receive(byte[] frame);
}
