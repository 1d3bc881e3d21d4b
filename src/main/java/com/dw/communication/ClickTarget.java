package com.dw.communication;

/** A view owner that handles a click itself. */
public interface ClickTarget {
    void handleClick();
}
