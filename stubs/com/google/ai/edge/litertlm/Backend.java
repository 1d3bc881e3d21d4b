// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm), whose native on-device language-model runtime cannot be had here.
package com.google.ai.edge.litertlm;

public abstract class Backend {
    public static final class CPU extends Backend {
    }
}
