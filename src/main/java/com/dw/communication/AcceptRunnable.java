/*
 * Holds a callback and a string so that one accept call can run later as a Runnable; kind 0, kind
 * 1 and any other kind all lead to the same accept call with the stored value.
 */
package com.dw.communication;

public final class AcceptRunnable implements Runnable {
    public final int kind;
    public final FallbackCallback consumer;
    public final String value;

    public AcceptRunnable(FallbackCallback consumer, String value, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: consumer.accept(value); break;
            case 1: consumer.accept(value); break;
            default: consumer.accept(value);
        }
    }
}
