// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx): the audio handed to a recogniser.
package com.k2fsa.sherpa.onnx;

public class OfflineStream {
    private float[] samples = new float[0];
    private int sampleRate;

    public void acceptWaveform(float[] samples, int sampleRate) {
        float[] joined = new float[this.samples.length + samples.length];
        System.arraycopy(this.samples, 0, joined, 0, this.samples.length);
        System.arraycopy(samples, 0, joined, this.samples.length, samples.length);
        this.samples = joined;
        this.sampleRate = sampleRate;
    }

    public void release() {
        samples = new float[0];
    }
}
