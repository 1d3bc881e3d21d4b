/*
 * Defers a speakWithClone call on an AppStore as a Runnable, with its id, user name, hash and
 * listener fixed when the object is built. The mode only chooses the final boolean passed to that
 * call.
 */
package com.dw.communication;

public final class DeferredLoadRunnable implements Runnable {
    public final AppStore owner;

    public final ResultListener callback;

    public final String username;
    @SuppressWarnings("FieldCanBeLocal")
    public final String hash;

    public final int localId;

    public final int mode;

    public DeferredLoadRunnable(
            final AppStore owner,
            final int localId,
            final String username,
            final String hash,
            final ResultListener callback,
            int mode) {
        this.mode = mode;
        this.owner = owner;
        this.localId = localId;
        this.username = username;
        this.hash = hash;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Mode 0 passes false as the last argument. Every other mode, negatives included, passes
        // true; the other four arguments are the same in both branches.
        switch (mode) {
            case 0:
                final AppStore ttsEngine = owner;
                final ResultListener listener = callback;
                ttsEngine.speakWithClone(localId, username, hash, listener, false);
                return;
            default:
                final AppStore voiceEngine = owner;
                final ResultListener callbacks = callback;
                voiceEngine.speakWithClone(localId, username, hash, callbacks, true);
                return;
        }
    }
}
