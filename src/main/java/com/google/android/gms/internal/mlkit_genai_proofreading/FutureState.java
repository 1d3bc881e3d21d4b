package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;

/**
 * A future completed once, from outside: with a value, a failure or a cancellation (an a3_2).
 * Listeners run once it is done; get blocks until then. Its fields are updated through the
 * atomic helper.
 */
public abstract class FutureState extends FutureNode implements s3_2, p4_2 {
    static final ActionSheetDialog ATOMIC = new UnsafeAtomicHelper();
    private static final Object NULL = new Object();

    /** The outcome of a failed future. */
    static final class Failure {
        final Throwable cause;

        Failure(Throwable cause) {
            this.cause = cause;
        }
    }

    public boolean set(Object value) {
        return complete(value == null ? NULL : value);
    }

    public boolean setException(Throwable failure) {
        if (failure == null) {
            throw new NullPointerException();
        }
        return complete(new Failure(failure));
    }

    /** Completes this future with the outcome of the other once that one is done. */
    public void setFuture(java.util.concurrent.Future other) {
        Runnable propagate = () -> {
            if (other.isCancelled()) {
                cancel(false);
                return;
            }
            try {
                set(g6_2.e(other));
            } catch (ExecutionException e) {
                setException(e.getCause());
            } catch (Throwable t) {
                setException(t);
            }
        };
        if (other instanceof s3_2) {
            ((s3_2) other).addListener(propagate, u3_2.INSTANCE);
        } else if (other instanceof app.concurrent.ObservableFuture) {
            ((app.concurrent.ObservableFuture) other).addListener(propagate, u3_2.INSTANCE);
        } else {
            propagate.run();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Object cancellation = m3_2.m
                ? new a3_2(new CancellationException("Future.cancel() was called."), mayInterruptIfRunning)
                : (mayInterruptIfRunning ? a3_2.c : a3_2.d);
        if (!complete(cancellation)) {
            return false;
        }
        afterCancel(mayInterruptIfRunning);
        return true;
    }

    /** Runs once this future was cancelled; a future computed from another cancels that one. */
    protected void afterCancel(boolean mayInterruptIfRunning) {
    }

    @Override
    public boolean isCancelled() {
        return h instanceof a3_2;
    }

    @Override
    public boolean isDone() {
        return h != null;
    }

    @Override
    public Throwable b() {
        Object outcome = h;
        return outcome instanceof Failure ? ((Failure) outcome).cause : null;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        try {
            return await(false, 0L);
        } catch (TimeoutException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return await(true, unit.toNanos(timeout));
    }

    private Object await(boolean timed, long nanos) throws InterruptedException, ExecutionException, TimeoutException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        Object outcome = h;
        if (outcome != null) {
            return report(outcome);
        }
        long deadline = timed ? System.nanoTime() + nanos : 0L;
        Waiter node = new Waiter();
        Waiter old = j;
        while (old != Waiter.END) {
            ATOMIC.setNext(node, old);
            if (ATOMIC.casWaiters(this, old, node)) {
                while (true) {
                    if (timed) {
                        long left = deadline - System.nanoTime();
                        if (left <= 0L) {
                            removeWaiter(node);
                            throw new TimeoutException("Waited " + nanos + " ns for " + this);
                        }
                        LockSupport.parkNanos(this, left);
                    } else {
                        LockSupport.park(this);
                    }
                    if (Thread.interrupted()) {
                        removeWaiter(node);
                        throw new InterruptedException();
                    }
                    outcome = h;
                    if (outcome != null) {
                        return report(outcome);
                    }
                }
            }
            old = j;
        }
        return report(h);
    }

    private void removeWaiter(Waiter node) {
        node.a = null;
        restart:
        while (true) {
            Waiter pred = null;
            Waiter curr = j;
            if (curr == Waiter.END) {
                return;
            }
            while (curr != null) {
                Waiter succ = curr.b;
                if (curr.a != null) {
                    pred = curr;
                } else if (pred != null) {
                    pred.b = succ;
                    if (pred.a == null) {
                        continue restart;
                    }
                } else if (!ATOMIC.casWaiters(this, curr, succ)) {
                    continue restart;
                }
                curr = succ;
            }
            return;
        }
    }

    private static Object report(Object outcome) throws ExecutionException {
        if (outcome instanceof a3_2) {
            CancellationException cancelled = new CancellationException("Task was cancelled.");
            cancelled.initCause(((a3_2) outcome).b);
            throw cancelled;
        }
        if (outcome instanceof Failure) {
            throw new ExecutionException(((Failure) outcome).cause);
        }
        return outcome == NULL ? null : outcome;
    }

    @Override
    public void addListener(Runnable task, Executor executor) {
        if (task == null || executor == null) {
            throw new NullPointerException();
        }
        if (!isDone()) {
            Listener node = new Listener(task, executor);
            Listener old = i;
            while (old != Listener.EMPTY) {
                node.next = old;
                if (ATOMIC.casListeners(this, old, node)) {
                    return;
                }
                old = i;
            }
        }
        execute(task, executor);
    }

    private boolean complete(Object outcome) {
        if (!ATOMIC.casValue(this, null, outcome)) {
            return false;
        }
        for (Waiter waiter = ATOMIC.clearWaiters(this); waiter != null; waiter = waiter.b) {
            Thread thread = waiter.a;
            if (thread != null) {
                waiter.a = null;
                LockSupport.unpark(thread);
            }
        }
        // The stack holds the last added listener first; they run in the order they were added.
        Listener reversed = null;
        Listener head = ATOMIC.clearListeners(this);
        while (head != null) {
            Listener next = head.next;
            head.next = reversed;
            reversed = head;
            head = next;
        }
        for (; reversed != null; reversed = reversed.next) {
            execute(reversed.task, reversed.executor);
        }
        return true;
    }

    private static void execute(Runnable task, Executor executor) {
        try {
            executor.execute(task);
        } catch (RuntimeException e) {
            android.util.Log.e("FutureState", "Listener " + task + " with executor " + executor + " failed", e);
        }
    }
}
