package app.async;

/** The queue of SerialRunnable tasks of the current thread; mode 1 runnables set it. */
public final class ThreadQueues {

    public static final ThreadLocal current = new ThreadLocal();

    private ThreadQueues() {
    }
}
