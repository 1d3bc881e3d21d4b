// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx): synthesised samples, saved as a 16-bit mono WAV.
package com.k2fsa.sherpa.onnx;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GeneratedAudio {
    private final float[] samples;
    private final int sampleRate;

    public GeneratedAudio(float[] samples, int sampleRate) {
        this.samples = samples;
        this.sampleRate = sampleRate;
    }

    public float[] getSamples() {
        return samples;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public boolean save(String path) {
        int dataBytes = samples.length * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            for (float sample : samples) {
                float clamped = Math.max(-1f, Math.min(1f, sample));
                out.writeShort(Short.reverseBytes((short) Math.round(clamped * 32767f)));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
