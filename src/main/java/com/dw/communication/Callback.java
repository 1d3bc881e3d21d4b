package com.dw.communication;

/** Runs once the step it was handed to has finished. */
public interface Callback extends Runnable {
}
