package com.dw.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioLevelFilterTest {
    @Test
    public void aSteadyOffsetIsBlockedAndStateCarriesAcrossBuffers() {
        AudioLevelFilter filter = new AudioLevelFilter();
        // y0 = 0.5; y1 = 0.5 - 0.5 + 0.995 * 0.5
        assertArrayEquals(new float[] {0.5f, 0.4975f}, filter.filter(new float[] {0.5f, 0.5f}), 1e-6f);
        // the next buffer continues the same stream: y2 = 0.995 * y1
        assertArrayEquals(new float[] {0.4975f * 0.995f}, filter.filter(new float[] {0.5f}), 1e-6f);
    }

    @Test
    public void quietSamplesAreGatedAndBadSamplesCountAsSilence() {
        assertArrayEquals(new float[] {0f}, new AudioLevelFilter().filter(new float[] {0.0008f}), 0f);
        // magnitude 0.0016 gets gain (0.0016 - 0.0008) / 0.0016 = 0.5
        assertArrayEquals(new float[] {-0.0008f}, new AudioLevelFilter().filter(new float[] {-0.0016f}), 1e-7f);
        assertArrayEquals(new float[] {1f, -1f}, new AudioLevelFilter().filter(new float[] {3f, -2f}), 0f);
        AudioLevelFilter filter = new AudioLevelFilter();
        assertArrayEquals(new float[] {0f}, filter.filter(new float[] {Float.NaN}), 0f);
        assertEquals(0f, filter.previousOutput, 0f);
        assertEquals(0, new AudioLevelFilter().filter(null).length);
    }
}
