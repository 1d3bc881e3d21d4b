package t3;

/** Runs a scheduled Runnable and completes its completer with null, or with the failure. */
public final class d_2 implements Runnable {

    public final f_2 executor;
    public final Runnable task;
    public final q.d_2 completer;
    public final int kind;

    public d_2(f_2 executor, Runnable task, q.d_2 completer, int kind) {
        this.executor = executor;
        this.task = task;
        this.completer = completer;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            task.run();
            completer.set(null);
        } catch (Throwable failure) {
            completer.setException(failure);
        }
    }
}
