// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsModelConfig {
    private OfflineTtsVitsModelConfig vits;
    private OfflineTtsZipVoiceModelConfig zipvoice;
    private OfflineTtsSupertonicModelConfig supertonic;
    private int numThreads;
    private boolean debug;
    private String provider;

    public void setVits(OfflineTtsVitsModelConfig vits) { this.vits = vits; }
    public void setZipvoice(OfflineTtsZipVoiceModelConfig zipvoice) { this.zipvoice = zipvoice; }
    public void setSupertonic(OfflineTtsSupertonicModelConfig supertonic) { this.supertonic = supertonic; }
    public void setNumThreads(int numThreads) { this.numThreads = numThreads; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public void setProvider(String provider) { this.provider = provider; }
}
