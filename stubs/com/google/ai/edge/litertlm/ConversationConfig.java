// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm), whose native on-device language-model runtime cannot be had here.
package com.google.ai.edge.litertlm;

public final class ConversationConfig {
}
