// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineRecognizerConfig {
    private FeatureConfig featConfig;
    private OfflineModelConfig modelConfig;
    private String decodingMethod;

    public void setFeatConfig(FeatureConfig featConfig) { this.featConfig = featConfig; }
    public void setModelConfig(OfflineModelConfig modelConfig) { this.modelConfig = modelConfig; }
    public void setDecodingMethod(String decodingMethod) { this.decodingMethod = decodingMethod; }
}
