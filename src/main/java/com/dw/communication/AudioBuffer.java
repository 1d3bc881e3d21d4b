package com.dw.communication;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Call audio waiting for on-device recognition. The call screen fills buffer under lock and hands
 * full windows to decodeChunk on the executor; captions come back on the main thread. generation
 * and mark tie a window to the session it was captured in.
 */
public final class AudioBuffer {
    public final Object lock = new Object();
    public final Object buffer = new short[48000];
    public int bufferedCount;
    // Set while a window is being recognized, so only one decodes at a time.
    public boolean decoding;
    public final Object executor = Executors.newSingleThreadExecutor();
    public final Object handler = new Handler(Looper.getMainLooper());
    public final Object generation = new AtomicInteger();
    public final Object released = new AtomicBoolean();
    public volatile Object mark;
    public volatile Object recognizer;

    /** Recognizes one window captured in generation captureGeneration. */
    public final void decodeChunk(int captureGeneration, short[] samples) {
        new CaptionRunnable(this, captureGeneration, samples, 1).run();
    }

    /** A window is stale once the buffer is released, or a newer capture or session has begun. */
    public final boolean isStale(int captureGeneration, SignatureMark sessionMark) {
        return ((AtomicBoolean) released).get()
                || ((AtomicInteger) generation).get() != captureGeneration
                || mark == null || mark != sessionMark;
    }
}
