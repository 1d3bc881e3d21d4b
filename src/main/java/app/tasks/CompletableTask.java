package app.tasks;

/** Completed with a result or a failure. */
public interface CompletableTask {
    void complete(Object result);

    void fail(Exception failure);
}
