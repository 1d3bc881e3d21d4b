// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm): the step of Conversation.sendMessageAsync that
// produces the model's answer. No engine initialises here (see Engine), so there is no answer to produce.
package com.google.ai.edge.litertlm;

public final class Conversation$sendMessageAsync$1 {
    private Conversation$sendMessageAsync$1() {
    }

    public static Object e() {
        throw new IllegalStateException("LiteRT-LM runtime is not available");
    }
}
