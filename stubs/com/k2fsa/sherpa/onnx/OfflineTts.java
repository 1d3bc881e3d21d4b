// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here:
// loading an engine fails, so the callers take their existing fallback voice.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import kotlin.jvm.functions.Function1;

public class OfflineTts {
    public OfflineTts(AssetManager assetManager, OfflineTtsConfig config) {
        throw new IllegalStateException("sherpa-onnx text-to-speech engine is not available");
    }

    public int sampleRate() {
        throw new IllegalStateException("sherpa-onnx text-to-speech engine is not available");
    }

    public GeneratedAudio generateWithConfig(String text, GenerationConfig config) {
        throw new IllegalStateException("sherpa-onnx text-to-speech engine is not available");
    }

    public GeneratedAudio generateWithConfigAndCallback(String text, GenerationConfig config,
            Function1<float[], Integer> callback) {
        throw new IllegalStateException("sherpa-onnx text-to-speech engine is not available");
    }

    public void release() {
    }
}
