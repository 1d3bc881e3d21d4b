/*
 * Removes DC offset from blocks of audio samples with a one-pole high-pass filter, silences
 * near-zero output, and clamps every sample to [-1, 1]. The filter state carries over between
 * calls, so consecutive blocks of one stream must go through the same instance in order.
 */
package com.dw.communication;

public final class AudioLevelFilter {
    private static final float HIGH_PASS = 0.995f;
    private static final float NOISE_FLOOR = 0.0008f;

    /**
     * Last input and output samples, kept as the filter memory for the next sample and the next
     * block.
     */
    public float previousInput;
    public float previousOutput;

    public final float[] filter(float[] input) {
        if (input == null || input.length == 0) return new float[0];
        float[] output = new float[input.length];
        for (int index = 0; index < input.length; index++) {
            float sample = input[index];
            if (Float.isNaN(sample) || Float.isInfinite(sample)) sample = 0f;
            // Computes y = x - xPrev + 0.995 * yPrev, which blocks a constant offset while passing
            // changes.
            float highPassed = sample - previousInput + HIGH_PASS * previousOutput;
            previousInput = sample;
            previousOutput = highPassed;
            // The fade scales linearly from the floor: a magnitude of 0.0016 keeps (0.0016 -
            // 0.0008) / 0.0016 = half its value.
            float magnitude = Math.abs(highPassed);
            // Silence the noise floor and fade in linearly up to 0.0024.
            float level = magnitude <= NOISE_FLOOR ? 0f
                    : magnitude < 0.0024f
                    ? highPassed * ((magnitude - NOISE_FLOOR) / 0.0016000001f)
                    : highPassed;
            output[index] = Math.max(-1f, Math.min(1f, level));
        }
        return output;
    }
}
