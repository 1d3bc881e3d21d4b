/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package com.dw.communication;

/** Per-band step, noise and noise-log scratch of one quantization search. */
public final class NoiseData {
    public int[] steps;
    public float[] noise;
    public float[] noiseLog;
}
