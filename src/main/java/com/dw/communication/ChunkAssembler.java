/*
 * Rebuilds byte payloads that arrive split across datagrams, keyed by sender prefix and stream id,
 * and keeps the partial streams in one map. assemble first purges stale streams, then parses an
 * 8-byte header and stores the chunk in its stream's buffer. It returns the joined bytes only when
 * every slot is filled, and removes the stream at that point. evictOldest limits how many streams
 * stay open, and putBoxedArrays copies a key/value map into the same map, turning primitive arrays
 * into wrapper arrays.
 */
package com.dw.communication;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ChunkAssembler {
    /**
     * Raw map used by every method; assemble and evictOldest cast its values to ChunkBuffer.
     */
    public final HashMap entries;

    // Copies every entry into the map, boxing primitive arrays.
    public void putBoxedArrays(HashMap data) {
        // Entries are copied one at a time, so if an invalid type throws midway, the keys before
        // it are already written.
        for (Map.Entry entry : (Set<Map.Entry>) data
                .entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            HashMap out = this.entries;
            // Null values become explicit null mappings; they are not skipped.
            if (value == null) {
                out.put(key, null);
                continue;
            }
            Class type = value.getClass();
            // Matching uses exact class identity, so an Object[] holding strings or a Short value
            // is not accepted and reaches the exception.
            if (type == Boolean.class || type == Byte.class
                    || type == Integer.class || type == Long.class
                    || type == Float.class || type == Double.class
                    || type == String.class
                    || type == Boolean[].class
                    || type == Byte[].class
                    || type == Integer[].class
                    || type == Long[].class
                    || type == Float[].class
                    || type == Double[].class
                    || type == String[].class) {
                out.put(key, value);
                continue;
            }
            // Each primitive array becomes a new wrapper array of the same length. Example:
            // int[]{1, 2} is stored as Integer[]{1, 2}.
            if (type == boolean[].class) {
                boolean[] values = (boolean[]) value;
                String previous = ExtraTypes.DEFAULTS.label;
                Boolean[] boxed = new Boolean[values.length];
                for (int i = 0, n = values.length; i < n; i++) {
                    boxed[i] = values[i];
                }
                out.put(key, boxed);
            } else if (type == byte[].class) {
                byte[] values = (byte[]) value;
                String previous = ExtraTypes.DEFAULTS.label;
                Byte[] boxed = new Byte[values.length];
                for (int i = 0, n = values.length; i < n; i++) {
                    boxed[i] = values[i];
                }
                out.put(key, boxed);
            } else if (type == int[].class) {
                int[] values = (int[]) value;
                String previous = ExtraTypes.DEFAULTS.label;
                Integer[] boxed = new Integer[values.length];
                for (int i = 0, n = values.length; i < n; i++) {
                    boxed[i] = values[i];
                }
                out.put(key, boxed);
            } else if (type == long[].class) {
                long[] values = (long[]) value;
                String previous = ExtraTypes.DEFAULTS.label;
                Long[] boxed = new Long[values.length];
                for (int i = 0, n = values.length; i < n; i++) {
                    boxed[i] = values[i];
                }
                out.put(key, boxed);
            } else if (type == float[].class) {
                float[] values = (float[]) value;
                String previous = ExtraTypes.DEFAULTS.label;
                Float[] boxed = new Float[values.length];
                for (int i = 0, n = values.length; i < n; i++) {
                    boxed[i] = values[i];
                }
                out.put(key, boxed);
            } else if (type == double[].class) {
                double[] values = (double[]) value;
                String previous = ExtraTypes.DEFAULTS.label;
                Double[] boxed = new Double[values.length];
                for (int i = 0, n = values.length; i < n; i++) {
                    boxed[i] = values[i];
                }
                out.put(key, boxed);
            } else {
                // Any other type, such as short[] or char[], stops the copy here.
                throw new IllegalArgumentException(
                    "Key " + key + " has invalid type " + type);
            }
        }
    }

    // Removes the oldest incomplete stream.
    public void evictOldest() {
        HashMap map = this.entries;
        String oldestKey = null;
        // Starting at Long.MAX_VALUE lets the first real timestamp win. On a tie, the entry met
        // first in iteration order stays chosen.
        long oldestTime = Long.MAX_VALUE;
        for (Map.Entry entry :
            (Set<Map.Entry>) map.entrySet()) {
            if (((ChunkBuffer) entry.getValue()).timestamp
                < oldestTime) {
                oldestTime =
                    ((ChunkBuffer) entry.getValue()).timestamp;
                oldestKey = (String) entry.getKey();
            }
        }
        // An empty map leaves oldestKey null, so nothing is removed.
        if (oldestKey != null) {
            map.remove(oldestKey);
        }
    }

    /**
     * Each branch starts with an empty map.
     */
    public ChunkAssembler(int kind) {
        switch (kind) {
            case 1:
                this.entries = new HashMap();
                return;
            default:
                this.entries = new HashMap();
                return;
        }
    }

    // Reassembles a datagram sent as numbered chunks; stale streams
    // (older than 15 s) and streams over 64 KiB are dropped.
    public synchronized byte[] assemble(
            long now, String endpointPrefix, byte[] datagram) {
        // Expiry runs on every call, even for datagrams rejected later, so idle streams are
        // cleared whenever any traffic arrives.
        Iterator iterator = this.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            long age =
                now - ((ChunkBuffer) entry.getValue()).timestamp;
            if (age > 15000L) {
                iterator.remove();
            }
        }
        // Eight bytes is the header alone, so a datagram needs at least one payload byte after it.
        if (datagram.length <= 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        // Header layout, big-endian as ByteBuffer defaults: a version byte, a 4-byte stream id,
        // the chunk index, the chunk total and one ignored byte, 8 bytes in all.
        byte version = buffer.get();
        int id = buffer.getInt();
        // Masking with 255 reads index and total as unsigned values from 0 to 255, so a stream has
        // at most 255 chunks.
        int index = buffer.get() & 255;
        int total = buffer.get() & 255;
        buffer.get();
        // The index is zero-based. Example: total 3 accepts indexes 0, 1 and 2; index 3, or a
        // total of 0, is dropped.
        if (version != 1 || total < 1 || index >= total) {
            return null;
        }
        // A null prefix becomes empty, so id 42 gives the key ":42". The prefix keeps equal ids
        // from different senders apart.
        String key =
            (endpointPrefix == null ? "" : endpointPrefix)
                + ':'
                + id;
        ChunkBuffer chunkBuffer =
            (ChunkBuffer) this.entries.get(key);
        // If the buffer's capacity differs from the new total, the buffer is replaced and the
        // chunks received so far are discarded.
        if (chunkBuffer == null
                || chunkBuffer.capacity != total) {
            // Eviction happens only when a new key would be added while 32 or more streams are
            // open. Replacing an existing buffer does not grow the map.
            if (chunkBuffer == null && this.entries.size() >= 32) {
                evictOldest();
            }
            chunkBuffer =
                new ChunkBuffer(now, total);
            this.entries.put(key, chunkBuffer);
        }
        // Duplicate chunks are ignored and the first copy is kept, so count and position change
        // once per index.
        if (chunkBuffer.chunks[index] == null) {
            chunkBuffer.chunks[index] =
                Arrays.copyOfRange(
                    datagram, 8, datagram.length);
            chunkBuffer.count =
                chunkBuffer.count + 1;
            chunkBuffer.position +=
                chunkBuffer.chunks[index].length;
        }
        // position holds the payload bytes received so far, and going past 65536 drops the whole
        // stream. Example: two 40000-byte chunks reach 80000, so the key is removed.
        if (chunkBuffer.position > 65536) {
            this.entries.remove(key);
            return null;
        }
        if (chunkBuffer.count != chunkBuffer.capacity) {
            return null;
        }
        ByteArrayOutputStream output =
            new ByteArrayOutputStream(
                chunkBuffer.position);
        // Chunks are joined in index order, not in arrival order.
        for (byte[] chunk : chunkBuffer.chunks) {
            if (chunk == null) {
                return null;
            }
            output.write(chunk, 0, chunk.length);
        }
        // The finished stream is removed, so a later datagram with the same id starts a new
        // buffer.
        this.entries.remove(key);
        return output.toByteArray();
    }
}
