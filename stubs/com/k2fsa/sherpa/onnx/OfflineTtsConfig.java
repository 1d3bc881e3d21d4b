// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsConfig {
    private OfflineTtsModelConfig model;
    private String ruleFsts;

    public void setModel(OfflineTtsModelConfig model) { this.model = model; }
    public void setRuleFsts(String ruleFsts) { this.ruleFsts = ruleFsts; }
}
