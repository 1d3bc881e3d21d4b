// Stand-in for LiteRT-LM (com.google.ai.edge.litertlm), whose native on-device language-model runtime cannot be had here.
package com.google.ai.edge.litertlm;

public final class Message {
    public static final Companion Companion = new Companion();

    private final String text;

    private Message(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static final class Companion {
        private Companion() {
        }

        public Message user(String text) {
            return new Message(text);
        }
    }
}
