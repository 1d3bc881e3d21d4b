package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A thread blocked in a future's get, in a stack of them: a is the thread, b the next waiter.
 * END ends the stack once the future is done.
 */
public final class Waiter {
    public static final Waiter END = new Waiter(false);
    public volatile Thread a;
    public volatile Waiter b;

    Waiter(boolean unused) {
    }

    Waiter() {
        FutureState.ATOMIC.setThread(this, Thread.currentThread());
    }
}
