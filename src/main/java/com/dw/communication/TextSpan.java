/*
 * Holds a piece of text with its start and end offsets and a mutable weight that starts at 0. The
 * constructor takes start, text and end, in that order.
 */
package com.dw.communication;

public final class TextSpan {
        public final int start;
        public final int end;
        public final String text;
        public int weight;

        public TextSpan(int start, String text, int end) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }
