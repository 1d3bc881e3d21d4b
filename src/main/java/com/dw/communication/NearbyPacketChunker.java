/*
 * Splits a byte message of 1 to 65536 bytes into chunks no larger than a given packet size. Each
 * chunk carries a header so the pieces can be matched to one message and put back in order.
 */
package com.dw.communication;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;

public abstract class NearbyPacketChunker {
    private static final int MAXIMUM_PACKET_BYTES = 65536;
    public static final SecureRandom random = new SecureRandom();

    public static ArrayList chunk(int maxPacketSize, byte[] data) {
        // Null, empty or over-65536-byte input falls through to the IllegalArgumentException at
        // the end.
        if (data != null && data.length != 0 && data.length <= MAXIMUM_PACKET_BYTES) {
            // Each chunk starts with an 8-byte header: version, message id, chunk index, chunk count, reserved.
            int payloadSize = Math.max(9, maxPacketSize) - 8;
            int chunkCount = ((data.length + payloadSize) - 1) / payloadSize;
            // Index and count are each stored in one byte, so a message needing more than 255
            // chunks is rejected.
            if (chunkCount > 255) {
                throw new IllegalArgumentException("Nearby packet needs too many chunks");
            }
            // One random id is shared by all chunks of this message.
            int messageId = random.nextInt();
            ArrayList chunks = new ArrayList(chunkCount);
            for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                int offset = chunkIndex * payloadSize;
                int size = Math.min(payloadSize, data.length - offset);
                ByteBuffer buffer = ByteBuffer.allocate(size + 8);
                buffer.put((byte) 1);
                buffer.putInt(messageId);
                buffer.put((byte) chunkIndex);
                buffer.put((byte) chunkCount);
                buffer.put((byte) 0);
                buffer.put(data, offset, size);
                chunks.add(buffer.array());
            }
            return chunks;
        }
        throw new IllegalArgumentException("Nearby packet size is invalid");
    }
}
