/*
 * Consumer that treats its argument as a Boolean result and posts an ActivityTask of kind 20 to
 * the owning TranslationEngine's main handler. The task carries the result with the shared done
 * flag, counter, sink and source.
 */
package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

// Hands a background result over to the engine's main-thread handler.
public final class ResultPoster implements Consumer {
    public final TranslationEngine owner;
    public final AtomicBoolean done;
    public final MultiActionTask sink;
    public final ClosableProgressListener source;
    public final AtomicInteger counter;

    public ResultPoster(
            TranslationEngine owner,
            AtomicBoolean done,
            MultiActionTask sink,
            ClosableProgressListener source,
            AtomicInteger counter
    ) {
        this.owner = owner;
        this.done = done;
        this.sink = sink;
        this.source = source;
        this.counter = counter;
    }

    @Override
    public final void accept(Object value) {
        // Any non-Boolean argument throws ClassCastException here; null passes through as a null
        // Boolean.
        final Boolean ok = (Boolean) value;
        // done and counter are the same atomic objects handed in at construction, so the posted
        // task sees changes made by other holders.
        owner.mainHandler.post(
                new ActivityTask(
                        owner,
                        done,
                        ok,
                        sink,
                        source,
                        counter,
                        20
                )
        );
    }
}
