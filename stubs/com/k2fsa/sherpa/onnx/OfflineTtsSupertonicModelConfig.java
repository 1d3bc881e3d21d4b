// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsSupertonicModelConfig {
    private String durationPredictor;
    private String textEncoder;
    private String vectorEstimator;
    private String vocoder;
    private String ttsJson;
    private String unicodeIndexer;
    private String voiceStyle;

    public void setDurationPredictor(String durationPredictor) { this.durationPredictor = durationPredictor; }
    public void setTextEncoder(String textEncoder) { this.textEncoder = textEncoder; }
    public void setVectorEstimator(String vectorEstimator) { this.vectorEstimator = vectorEstimator; }
    public void setVocoder(String vocoder) { this.vocoder = vocoder; }
    public void setTtsJson(String ttsJson) { this.ttsJson = ttsJson; }
    public void setUnicodeIndexer(String unicodeIndexer) { this.unicodeIndexer = unicodeIndexer; }
    public void setVoiceStyle(String voiceStyle) { this.voiceStyle = voiceStyle; }
}
