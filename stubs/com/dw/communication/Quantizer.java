/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package com.dw.communication;

import audio.mp3.GranuleInfo;
import mp3.NoiseResult;

/**
 * The quantizer tables and noise measure of the encoder core. The core is not here: the tables
 * stay null and each call refuses.
 */
public final class Quantizer {
    public Object ipowTable;
    public Object preTable;
    public Object blockPartitions;

    public void calcNoise(GranuleInfo granule, float[] thresholds, float[] distortion, NoiseResult result,
            NoiseData noiseData) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }

    public float adjustThreshold(float adjust, float level, float floor) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }
}
