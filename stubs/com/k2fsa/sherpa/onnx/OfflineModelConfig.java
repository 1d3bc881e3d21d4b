// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineModelConfig {
    private OfflineWhisperModelConfig whisper;
    private String tokens;
    private int numThreads;
    private String provider;
    private boolean debug;

    public void setWhisper(OfflineWhisperModelConfig whisper) { this.whisper = whisper; }
    public void setTokens(String tokens) { this.tokens = tokens; }
    public void setNumThreads(int numThreads) { this.numThreads = numThreads; }
    public void setProvider(String provider) { this.provider = provider; }
    public void setDebug(boolean debug) { this.debug = debug; }
}
