/*
 * Packages the arguments for one TranslationEngine.runBestTranslation call so the call can be
 * queued and run later. run forwards every captured value unchanged and adds a fixed true as the
 * sixth argument.
 */
package com.dw.communication;

public final class DeferredSaveTask implements Runnable {
    public final TranslationEngine owner;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final DeadlineTimer payload;
    public final long timestamp;
    public final TextResultListener options;
    public final FallbackCallback callback;

    public DeferredSaveTask(TranslationEngine owner, String first, String second, String third, String fourth,
            DeadlineTimer payload, long timestamp, TextResultListener options,
            FallbackCallback callback) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.payload = payload;
        this.timestamp = timestamp;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FallbackCallback callback = this.callback;
        // The literal true is the only argument not captured at construction, so every deferred
        // run passes it no matter how the task was built.
        owner.runBestTranslation(
                first,
                second,
                third,
                fourth,
                payload,
                true,
                timestamp,
                options,
                callback
        );
    }
}
