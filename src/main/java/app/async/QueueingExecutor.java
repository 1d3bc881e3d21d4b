/*
 * An executor with two modes. Mode 0 forwards each runnable to delegate and, if that throws,
 * reports the failure through pending or lock, chosen by queue's state, then rethrows. Mode 1
 * queues wrapped runnables and starts the next one only while pending is null.
 */
package app.async;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class QueueingExecutor implements Executor {

    public final int mode;
    public final Executor delegate;
    public final Object queue;
    public final Object lock;
    public Object pending;

    public QueueingExecutor(Executor api, a0.h_2 data, a0.h_2 pending, e3.j_2 delegate) {
        mode=0;
        this.delegate=api;
        this.queue=data;
        this.pending=pending;
        this.lock=delegate;
    }

    public QueueingExecutor(Executor delegate) {
        this.mode=1;
        this.delegate=delegate;
        queue=new ArrayDeque();
        lock=new Object();
    }

    /**
     * Moves the next queued runnable into pending and executes it; an empty queue leaves pending
     * null, so the next execute starts one again.
     */
    public void scheduleNext() {
        Runnable next = (Runnable) ((ArrayDeque) queue).poll();
        this.pending = next;
        if (next != null) {
            delegate.execute(next);
        }
    }

    @Override  // java.util.concurrent.Executor
    public final void execute(final Runnable runnable){
        switch (mode) {
            case 0:{
                final Executor bloks_api = this.delegate;
                try {
                    bloks_api.execute(runnable);
                    return;
                } catch (final RuntimeException e) {
                    if (((e3.q_2) ((a0.h_2) this.queue).i).f()) {
                        ((a0.h_2) this.pending).B();
                    }
                    else {
                        ((e3.j_2) this.lock).a(e);
                    }
                    throw e;
                }
            }
            default:
                // The deque and the pending check are handled together under lock.
                synchronized(lock) {
                    ((ArrayDeque) queue).add(new a1.a_2(this, runnable,false,25));
                    if ((Runnable)pending== null) {
                        scheduleNext();
                    }
                }
        }
    }

}
