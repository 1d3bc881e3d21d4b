package com.dw.communication;

/**
 * The synthesis settings of one voice model, from its model.onnx.json: the noise scales and the
 * length scale, and whether its text goes through the espeak phonemizer (otherwise pinyin).
 */
public final class InferenceConfig {
    public final float noiseScale;
    public final float noiseScaleW;
    public final float lengthScale;
    public final boolean usesEspeak;

    public InferenceConfig(float noiseScale, float noiseScaleW, float lengthScale, boolean usesEspeak) {
        this.noiseScale = noiseScale;
        this.noiseScaleW = noiseScaleW;
        this.lengthScale = lengthScale;
        this.usesEspeak = usesEspeak;
    }
}
