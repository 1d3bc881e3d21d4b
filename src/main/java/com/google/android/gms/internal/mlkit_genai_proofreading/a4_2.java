/*
 * A Runnable with two behaviours chosen by h. Kind 0 reports a future's outcome to a z3_2
 * callback: a failure the future exposes directly is reported first, otherwise g6_2.e reads the
 * value. Any exception from that read goes to c(), with ExecutionException unwrapped to its cause.
 * Other kinds call a() on a j2 and hand the d1_2 it returns to a ResultSink.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import callbacks.ResultSink;

import java.util.concurrent.ExecutionException;

/**
 * Kind 0 hands a finished future's value or failure to a callback; otherwise passes a computed result to a sink.
 */
public final class a4_2 implements Runnable {
    public final int h;
    public final Object i;
    public final Object j;

    /**
     * Argument order differs from field names: the first argument goes to i and the second to j.
     * For kinds other than 0, i holds the ResultSink and j holds the j2.
     */
    public a4_2(Object future, Object listener, int kind) {
        this.h = kind;
        this.i = future;
        this.j = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.h) {
            case 0:
                z3_2 listener = (z3_2) this.j;
                s3_2 future = (s3_2) this.i;
                // Fast path: if the future can report its failure directly, the callback receives
                // it without calling g6_2.e; a null failure falls through to the normal read.
                if (future instanceof p4_2) {
                    p4_2 failureAccess = (p4_2) future;
                    Throwable failure = failureAccess.b();
                    if (failure != null) {
                        listener.c(failure);
                        return;
                    }
                }
                Object value;
                try {
                    value = g6_2.e(future);
                } catch (ExecutionException e2) {
                    listener.c(e2.getCause());
                    return;
                } catch (Throwable th) {
                    listener.c(th);
                    return;
                }
                // e() is called outside the try, so an exception thrown by the callback itself is
                // not turned into a c() call.
                listener.e(value);
                return;
            default:
                d1_2 result = ((j2) this.j).a();
                ((ResultSink) this.i).deliver(result);
        }
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.h) {
            case 0:
                // Adds a new w4_2 after the node currently in stringHelper.k, moves k to it and
                // stores the callback there, so the kind-0 string includes the callback.
                w4_2 stringHelper = new w4_2(a4_2.class.getSimpleName());
                z3_2 callback = (z3_2) this.j;
                w4_2 secondValueHolder = new w4_2(4);
                ((w4_2) stringHelper.k).k = secondValueHolder;
                stringHelper.k = secondValueHolder;
                secondValueHolder.j = callback;
                return stringHelper.toString();
            default:
                return super.toString();
        }
    }
}
