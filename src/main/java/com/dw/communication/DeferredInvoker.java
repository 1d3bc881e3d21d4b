/*
 * Runnable that calls cancelTranscription on its MultiHandler. Both kind values lead to the same
 * call.
 */
package com.dw.communication;

import app.bridge.MultiHandler;

public final class DeferredInvoker implements Runnable {
    public final int kind;
    public final MultiHandler target;

    public DeferredInvoker(MultiHandler multiHandler, int i) {
        this.kind = i;
        this.target = multiHandler;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            this.target.cancelTranscription();
        } else {
            this.target.cancelTranscription();
        }
    }
}
