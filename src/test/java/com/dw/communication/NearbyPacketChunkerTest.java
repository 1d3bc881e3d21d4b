package com.dw.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NearbyPacketChunkerTest {
    @Test
    public void aPacketIsSplitIntoNumberedChunksOfOneMessage() {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ArrayList chunks = NearbyPacketChunker.chunk(512, data);
        assertEquals(2, chunks.size());
        byte[] first = (byte[]) chunks.get(0), second = (byte[]) chunks.get(1);
        assertEquals(512, first.length);
        assertEquals(504, second.length);
        // Same message id, index 0 and 1 of 2.
        assertArrayEquals(Arrays.copyOfRange(first, 1, 5), Arrays.copyOfRange(second, 1, 5));
        assertEquals(0, first[5]);
        assertEquals(1, second[5]);
        assertEquals(2, second[6]);
        assertArrayEquals(Arrays.copyOfRange(data, 504, 1000), Arrays.copyOfRange(second, 8, 504));
    }

    @Test
    public void emptyOrTooManyChunksAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> NearbyPacketChunker.chunk(512, new byte[0]));
        assertThrows(IllegalArgumentException.class, () -> NearbyPacketChunker.chunk(9, new byte[256]));
    }
}
