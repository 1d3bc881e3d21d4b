// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsZipVoiceModelConfig {
    private String tokens;
    private String encoder;
    private String decoder;
    private String vocoder;
    private String dataDir;
    private String lexicon;

    public void setTokens(String tokens) { this.tokens = tokens; }
    public void setEncoder(String encoder) { this.encoder = encoder; }
    public void setDecoder(String decoder) { this.decoder = decoder; }
    public void setVocoder(String vocoder) { this.vocoder = vocoder; }
    public void setDataDir(String dataDir) { this.dataDir = dataDir; }
    public void setLexicon(String lexicon) { this.lexicon = lexicon; }
}
