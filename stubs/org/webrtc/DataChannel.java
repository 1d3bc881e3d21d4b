// Stand-in for WebRTC (org.webrtc), whose native peer-connection library cannot be had here.
// No peer connection is ever made here (PeerConnectionFactory answers none), so no channel exists.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private DataChannel() {
    }

    public void registerObserver(Observer observer) {
        throw new IllegalStateException("WebRTC is not available");
    }

    public void unregisterObserver() {
    }

    public State state() {
        return State.CLOSED;
    }

    public long bufferedAmount() {
        return 0L;
    }

    public boolean send(Buffer buffer) {
        return false;
    }

    public void close() {
    }

    public void dispose() {
    }
}
