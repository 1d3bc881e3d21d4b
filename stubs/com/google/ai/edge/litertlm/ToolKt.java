// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm): the descriptions of a tool's parts that the
// model runtime reads. No engine initialises here (see Engine), so no tool is described.
package com.google.ai.edge.litertlm;

public final class ToolKt {
    private ToolKt() {
    }

    public static Object a(Object element) {
        throw new IllegalStateException("LiteRT-LM runtime is not available");
    }

    public static Object b(Object element) {
        throw new IllegalStateException("LiteRT-LM runtime is not available");
    }
}
