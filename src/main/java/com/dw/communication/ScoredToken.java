package com.dw.communication;

/** Pairs an index with a numeric value. */
public final class ScoredToken {
    public final int index;
    public final double level;

    /**
     * Both values are stored as given, with no range check.
     */
    public ScoredToken(int index, double level) {
        this.index = index;
        this.level = level;
    }
}
