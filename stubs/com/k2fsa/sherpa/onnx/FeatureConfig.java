// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class FeatureConfig {
    private int sampleRate;
    private int featureDim;

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public void setFeatureDim(int featureDim) { this.featureDim = featureDim; }
}
