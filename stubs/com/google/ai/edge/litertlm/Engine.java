// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm), whose native on-device language-model runtime cannot be had here.
// The engine is built but cannot be initialised, so the callers take their existing fallback.
package com.google.ai.edge.litertlm;

public final class Engine implements AutoCloseable {
    public final EngineConfig config;

    public Engine(EngineConfig config) {
        this.config = config;
    }

    public void initialize() {
        throw new IllegalStateException("LiteRT-LM runtime is not available");
    }

    public Conversation createConversation(ConversationConfig config) {
        throw new IllegalStateException("LiteRT-LM engine is not initialized");
    }

    @Override
    public void close() {
    }
}
