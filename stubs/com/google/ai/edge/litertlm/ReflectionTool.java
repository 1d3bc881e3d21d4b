// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm): a tool made from a function, which the model
// runtime describes and calls. No engine initialises here (see Engine), so no tool can be made.
package com.google.ai.edge.litertlm;

public final class ReflectionTool {
    private ReflectionTool() {
    }

    public static Object a(Object function) {
        throw new IllegalStateException("LiteRT-LM runtime is not available");
    }
}
