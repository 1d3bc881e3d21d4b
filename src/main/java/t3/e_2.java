package t3;

import java.util.concurrent.Callable;

/** Runs a scheduled Callable and completes its completer with the result, or with the failure. */
public final class e_2 implements Runnable {

    public final f_2 executor;
    public final Callable task;
    public final q.d_2 completer;
    public final int kind;

    public e_2(f_2 executor, Callable task, q.d_2 completer, int kind) {
        this.executor = executor;
        this.task = task;
        this.completer = completer;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            completer.set(task.call());
        } catch (Throwable failure) {
            completer.setException(failure);
        }
    }
}
