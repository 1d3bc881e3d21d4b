package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.concurrent.ObservableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.function.Function;

/**
 * Futures: a failed (a) or done (b) one, one that applies a function to another's value (c) or
 * follows the future that a LocalDocument makes of it (d), and the value of a done one (e).
 */
public abstract class g6_2 {

    /** A future of a step's outcome. */
    static final class Step extends h3_2 {
        ObservableFuture input;

        @Override
        protected void afterCancel(boolean mayInterruptIfRunning) {
            if (input != null) {
                input.cancel(mayInterruptIfRunning);
            }
        }
    }

    public static s3_2 a(Throwable failure) {
        Step future = new Step();
        future.setException(failure);
        return future;
    }

    public static s3_2 b(Object value) {
        Step future = new Step();
        future.set(value);
        return future;
    }

    public static s3_2 c(ObservableFuture input, Function function, Executor executor) {
        Step future = new Step();
        future.input = input;
        input.addListener(() -> {
            Object value;
            try {
                value = e(input);
            } catch (Throwable t) {
                fail(future, input, t);
                return;
            }
            try {
                future.set(function.apply(value));
            } catch (Throwable t) {
                future.setException(t);
            }
        }, executor == u3_2.INSTANCE ? executor : new g4_2(executor, future));
        return future;
    }

    public static s3_2 d(ObservableFuture input, LocalDocument function, Executor executor) {
        Step future = new Step();
        future.input = input;
        input.addListener(() -> {
            Object value;
            try {
                value = e(input);
            } catch (Throwable t) {
                fail(future, input, t);
                return;
            }
            try {
                ObservableFuture next = function.apply(value);
                if (next == null) {
                    throw new NullPointerException("AsyncFunction.apply returned null instead of a Future. Did you mean to return immediateFuture(null)? " + function);
                }
                future.input = next;
                future.setFuture(next);
            } catch (Throwable t) {
                future.setException(t);
            }
        }, executor == u3_2.INSTANCE ? executor : new g4_2(executor, future));
        return future;
    }

    private static void fail(Step future, Future input, Throwable t) {
        if (input.isCancelled()) {
            future.cancel(false);
        } else {
            future.setException(t instanceof ExecutionException ? t.getCause() : t);
        }
    }

    /** The value of a done future, waiting through interrupts. */
    public static Object e(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
