// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm), whose native on-device language-model runtime cannot be had here.
package com.google.ai.edge.litertlm;

public final class EngineConfig {
    public final String modelPath;
    public final Backend backend;
    public final Backend visionBackend;
    public final Backend audioBackend;
    public final Integer maxNumTokens;
    public final Object extra;
    public final String cacheDir;

    public EngineConfig(String modelPath, Backend backend, Backend visionBackend, Backend audioBackend,
            Integer maxNumTokens, Object extra, String cacheDir) {
        this.modelPath = modelPath;
        this.backend = backend;
        this.visionBackend = visionBackend;
        this.audioBackend = audioBackend;
        this.maxNumTokens = maxNumTokens;
        this.extra = extra;
        this.cacheDir = cacheDir;
    }
}
