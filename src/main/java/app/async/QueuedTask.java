package app.async;

import java.util.concurrent.Executor;

/** A runnable waiting in a serial queue together with the executor it runs on. */
public final class QueuedTask {

    public final Runnable runnable;
    public final Executor executor;

    public QueuedTask(Runnable runnable, Executor executor) {
        this.runnable = runnable;
        this.executor = executor;
    }
}
