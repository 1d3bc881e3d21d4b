/*
 * Runs tasks through a per-thread deque, so a task started from inside a running task waits its
 * turn instead of nesting. Mode 1 installs a fresh deque for the thread; mode 0 uses it.
 */
package app.async;

import java.util.ArrayDeque;
import java.util.Deque;

public final class SerialRunnable implements Runnable {

    public final int mode;
    public final Runnable task;

    public SerialRunnable(Runnable task, int mode){
        this.mode=mode;
        this.task=task;
    }

    @Override
    public final void run(){
        switch (mode) {
            case 0:
                Deque deque = (Deque) ThreadQueues.current.get();
                g2.t_2.e(deque);
                deque.add(task);
                // Only the first entrant drains the deque in order, including tasks appended
                // meanwhile. Each RuntimeException is caught so the rest still run, and the first
                // one is rethrown at the end.
                if (deque.size() <= 1) {
                    Runnable runnable = task;
                    RuntimeException failure = null;
                    do {
                        try {
                            runnable.run();
                        } catch (RuntimeException e) {
                            if (failure == null) failure = e;
                        }
                        deque.removeFirst();
                        runnable = (Runnable) deque.peekFirst();
                    } while (runnable != null);
                    if (failure != null) throw failure;
                }
                break;
            default:
                ThreadQueues.current.set(new ArrayDeque());
                task.run();
                break;
        }
    }
}
