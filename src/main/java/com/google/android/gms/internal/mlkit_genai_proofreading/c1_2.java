package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads named after a, numbered in the order made. */
public final class c1_2 implements ThreadFactory {
    public final String a;
    private final AtomicInteger count = new AtomicInteger();

    public c1_2(String name) {
        this.a = name;
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, a + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
