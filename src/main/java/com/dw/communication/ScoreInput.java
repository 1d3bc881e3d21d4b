/*
 * An immutable holder of a start/end pair, two strings and a flag; null strings are stored as
 * empty strings, so readers never see null.
 */
package com.dw.communication;

public final class ScoreInput {
    public final int start, end;
    public final boolean flag;
    public final String first;
    public final String second;

    public ScoreInput(int start, int end, String first, String second, boolean flag) {
        this.first = first == null ? "" : first;
        this.second = second == null ? "" : second;
        this.flag = flag;
        this.start = start;
        this.end = end;
    }
}
