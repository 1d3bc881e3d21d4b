// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineWhisperModelConfig {
    private String encoder;
    private String decoder;
    private String language;
    private String task;

    public void setEncoder(String encoder) { this.encoder = encoder; }
    public void setDecoder(String decoder) { this.decoder = decoder; }
    public void setLanguage(String language) { this.language = language; }
    public void setTask(String task) { this.task = task; }
}
