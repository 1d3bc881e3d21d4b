/*
 * Holds a piece of text with its start and end offsets. Note that the constructor takes end after
 * text.
 */
package com.dw.communication;

public final class TextSpan2 {
    public final int end;
    public final int start;
    public final String text;

    public TextSpan2(int start, String text, int end) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
