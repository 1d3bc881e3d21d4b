// Stand-in for ML Kit's TranslatorImpl (com.google.mlkit.nl.translate.internal): one translator for
// a language pair, holding its native handle (h), its telemetry (i), the executor its work runs on
// (j), the cancellation of that work (k) and its model loader (l).
package com.google.mlkit.nl.translate.internal;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import app.bridge.MultiHandler;
import mlcommon.TranslatorLoader;
import app.tasks.TaskHelper;

public class TranslatorImpl implements Closeable {
    public final AtomicReference<TranslateJni> h;
    public final TaskHelper i;
    public final Executor j;
    public final Cancellation k = new Cancellation();
    public TranslatorLoader l;

    public TranslatorImpl(TranslateJni handle, TaskHelper telemetry, Executor executor, Object components) {
        this.h = new AtomicReference<>(handle);
        this.i = telemetry;
        this.j = executor;
    }

    /** Cancels pending work and releases the native handle once; a second close does nothing. */
    @Override
    public void close() {
        k.B();
        TranslateJni handle = h.getAndSet(null);
        if (handle != null) {
            handle.release(j);
        }
    }

    /** The cancellation of a translator's pending work; i is the token handed to that work. */
    public static final class Cancellation {
        public volatile boolean cancelled;
        public MultiHandler i;

        public void B() {
            cancelled = true;
        }
    }
}
