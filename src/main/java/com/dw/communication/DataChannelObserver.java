/*
 * Bridges WebRTC data-channel callbacks to a TransferSession. Each incoming message is copied out
 * of the callback buffer and queued on the session's receiveExecutor, tagged as binary (0) or text
 * (1). An open channel starts the transfer, and a closed one fails the session unless it was
 * already stopped.
 */
package com.dw.communication;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.webrtc.DataChannel;

public final class DataChannelObserver implements DataChannel.Observer {
    public final TransferSession owner;
    public DataChannelObserver(TransferSession owner) {
        this.owner = owner;
    }

    @Override
    public final void onBufferedAmountChange(long previous) {}

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        Executor worker = owner.receiveExecutor;
        // The bytes are copied into an array through a slice, so the worker task never reads the
        // callback's buffer and its position is left unchanged.
        ByteBuffer source = buffer.data.slice();
        byte[] data = new byte[source.remaining()];
        source.get(data);
        if (buffer.binary)
            worker.execute(new ModelTransferTask(this, data, 0));
        else
            worker.execute(new ModelTransferTask(this, data, 1));
    }

    @Override
    public final void onStateChange() {
        DataChannel channel = owner.dataChannel;
        if (channel != null && channel.state() == DataChannel.State.OPEN)
            owner.startTransfer();
        else if (channel != null && channel.state() == DataChannel.State.CLOSED && !
                owner.stopped.get()) owner.fail("The peer connection closed; tap retry to resume.");
    }
}
