// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm), whose native on-device language-model runtime cannot be had here.
// No engine initialises here (see Engine), so no conversation is ever created.
package com.google.ai.edge.litertlm;

import java.util.Map;

public final class Conversation implements AutoCloseable {
    Conversation() {
    }

    public Message sendMessage(Message message, Map<String, Object> extraContext) {
        throw new IllegalStateException("LiteRT-LM runtime is not available");
    }

    public void cancelProcess() {
    }

    @Override
    public void close() {
    }
}
