package com.dw.communication;

/** Three values held as given. */
public final class ValueTriple {
    public final Object first;
    public final Object second;
    public final boolean third;

    public ValueTriple(Object first, Object second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
