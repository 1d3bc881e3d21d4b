// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech recogniser cannot be had
// here: loading a recogniser fails, so the callers report that transcription is not available.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

public class OfflineRecognizer {
    public OfflineRecognizer(AssetManager assetManager, OfflineRecognizerConfig config) {
        throw new IllegalStateException("sherpa-onnx speech recogniser is not available");
    }

    public OfflineStream createStream() {
        return new OfflineStream();
    }

    public void decode(OfflineStream stream) {
        throw new IllegalStateException("sherpa-onnx speech recogniser is not available");
    }

    public OfflineRecognizerResult getResult(OfflineStream stream) {
        throw new IllegalStateException("sherpa-onnx speech recogniser is not available");
    }

    public void release() {
    }
}
