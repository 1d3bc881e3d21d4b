// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsVitsModelConfig {
    private String model;
    private String tokens;
    private String dataDir;
    private String lexicon;
    private float noiseScale;
    private float noiseScaleW;
    private float lengthScale;

    public void setModel(String model) { this.model = model; }
    public void setTokens(String tokens) { this.tokens = tokens; }
    public void setDataDir(String dataDir) { this.dataDir = dataDir; }
    public void setLexicon(String lexicon) { this.lexicon = lexicon; }
    public void setNoiseScale(float noiseScale) { this.noiseScale = noiseScale; }
    public void setNoiseScaleW(float noiseScaleW) { this.noiseScaleW = noiseScaleW; }
    public void setLengthScale(float lengthScale) { this.lengthScale = lengthScale; }
}
