/*
 * Turns interleaved little-endian PCM, 16-bit or float and mono or stereo, into mono float samples
 * at 16 kHz, up to 180 seconds. feedPcm can be called many times with chunks. The sample count,
 * last sample, filter history and output buffer carry over between calls, and finish pads the tail
 * and returns a trimmed copy. Input above 16 kHz first goes through a 33-tap low-pass filter and
 * is then resampled by linear interpolation; slower input is upsampled by interpolation alone.
 */
package com.dw.communication;

import app.bridge.MultiHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class PcmAudioEncoder {
    private static final int MAX_DURATION_SECONDS = 180;
    private static final int RESAMPLER_CENTER = 16;
    private static final int RESAMPLER_TAPS = 33;
    private static final int TARGET_SAMPLE_RATE = 16000;
    public final int channelCount;
    public final double[] filter;
    public final float[] history = new float[RESAMPLER_TAPS];
    public int historyIndex;
    public float lastSample;
    /**
     * The buffer is allocated up front: 16000 * 180 = 2,880,000 floats.
     */
    public final float[] output = new float[TARGET_SAMPLE_RATE * MAX_DURATION_SECONDS];
    public int outputCount;
    public long sampleCount;
    public final int sampleRate;
    public final boolean floatInput;

    public PcmAudioEncoder(int sampleRate, int channelCount, boolean floatInput) {
        // Accepts 8000 to 96000 Hz, with one or two channels.
        if (sampleRate < 8000 || sampleRate > 96000 || channelCount < 1 || channelCount > 2)
            throw new IllegalArgumentException("This audio sample rate or channel layout is unsupported.");
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.floatInput = floatInput;
        if (sampleRate > TARGET_SAMPLE_RATE) {
            // Blackman-windowed sinc low-pass, normalised to unity gain, applied before downsampling.
            double cutoff = (TARGET_SAMPLE_RATE / (double) sampleRate) * 0.45d;
            this.filter = new double[RESAMPLER_TAPS];
            double gain = 0d;
            for (int i = 0; i < this.filter.length; i++) {
                int offset = i - RESAMPLER_CENTER;
                double sinc;
                if (offset == 0)
                    sinc = 2d * cutoff;
                else
                    sinc = Math.sin(2d * Math.PI * cutoff * offset) / (Math.PI * offset);
                double window = 0.42d - (0.5d * Math.cos((2d * Math.PI * i) / (RESAMPLER_TAPS - 1)))
                        + (0.08d * Math.cos((4d * Math.PI * i) / (RESAMPLER_TAPS - 1)));
                this.filter[i] = sinc * window;
                gain += this.filter[i];
            }
            // Dividing by the sum of the taps makes the filter's DC gain exactly 1.
            for (int i = 0; i < this.filter.length; i++)
                this.filter[i] /= gain;
        } else {
            this.filter = null;
        }
    }

    public final void feedPcm(ByteBuffer pcm, MultiHandler handler) {
        pcm.order(ByteOrder.LITTLE_ENDIAN);
        // One frame is one value per channel. For stereo 16-bit that is 4 bytes, so a chunk of 10
        // bytes is rejected.
        int bytesPerValue = this.floatInput ? 4 : 2;
        if ((pcm.remaining() % (bytesPerValue * this.channelCount)) != 0)
            throw new IllegalArgumentException("Incomplete PCM audio frame.");
        while (pcm.hasRemaining()) {
            // The handler runs once every 4096 input frames, starting with frame 0, when the low
            // 12 bits of the count are zero.
            if ((this.sampleCount & 0xfff) == 0)
                handler.run();
            // The limit is counted in input frames, for example 48000 * 180 = 8,640,000.
            if (this.sampleCount >= MAX_DURATION_SECONDS * (long) this.sampleRate)
                throw new IllegalArgumentException("Voice notes must be 3 minutes or shorter.");
            float mono = 0f;
            for (int i = 0; i < this.channelCount; i++) {
                // Dividing shorts by 32768 maps them into [-1, 1).
                float value = this.floatInput ? pcm.getFloat() : pcm.getShort() / 32768f;
                if (!Float.isFinite(value))
                    throw new IllegalArgumentException("Invalid PCM audio sample.");
                // Each channel is clamped and then averaged into one mono value.
                mono += Math.max(-1f, Math.min(1f, value)) / this.channelCount;
            }
            if (this.filter != null) {
                // history is a ring buffer that starts as zeros, and tap i reads the sample i
                // steps back. The taps are symmetric, so the output lags the input by 16 input
                // samples.
                this.history[this.historyIndex] = mono;
                double filtered = 0d;
                for (int i = 0; i < this.filter.length; i++)
                    filtered += this.filter[i] * this.history[
                            (this.historyIndex - i + this.history.length) % this.history.length];
                mono = (float) filtered;
                this.historyIndex = (this.historyIndex + 1) % this.history.length;
            }
            // Linear interpolation between the previous and current input sample at the 16 kHz output positions.
            while (this.outputCount * (long) this.sampleRate <= this.sampleCount * (long) TARGET_SAMPLE_RATE) {
                double position = this.outputCount * (double) this.sampleRate / TARGET_SAMPLE_RATE;
                emitSample(this.sampleCount == 0
                        ? mono
                        : this.lastSample
                        + (mono - this.lastSample) * (float) (position - (this.sampleCount - 1)));
            }
            this.lastSample = mono;
            this.sampleCount++;
        }
    }

    public final void emitSample(float sample) {
        // Also guards the padding in finish, which goes through this method too.
        if (this.outputCount == this.output.length)
            throw new IllegalArgumentException("Decoded audio exceeds 3 minutes.");
        this.output[this.outputCount++] = Math.max(-1f, Math.min(1f, sample));
    }

    public final float[] finish() {
        if (this.sampleCount == 0)
            throw new IllegalArgumentException("No decodable audio was found.");
        // Rounds sampleCount * 16000 / rate up. For 44101 frames at 44100 Hz that is 16001
        // samples, and any gap is filled with the last sample.
        long expectedOutput = (this.sampleCount * (long) TARGET_SAMPLE_RATE + this.sampleRate - 1)
                / this.sampleRate;
        while (this.outputCount < expectedOutput)
            emitSample(this.lastSample);
        // Returns a new array trimmed to the samples written, so callers never hold the internal
        // buffer.
        return Arrays.copyOf(this.output, this.outputCount);
    }
}
