package app.webview;

import java.util.concurrent.Executor;

/**
 * The result of asynchronous work: complete once it succeeded, failed or was cancelled. Listeners
 * and continuations run on the executor they were added with.
 */
public abstract class PackTask {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws when the task has not succeeded. */
    public abstract Object getResult();

    /** The failure, or null while the task has none. */
    public abstract Exception getException();

    public abstract PackTask addSuccessListener(Executor executor, ActionCallback listener);

    public abstract PackTask addFailureListener(Executor executor, FailureListener listener);

    public abstract PackTask addOnCompleteListener(Executor executor, SyncSource listener);

    /** A task with the resolver's value for this task once this one completes. */
    public abstract OptionalTask continueWith(Executor executor, ValueResolver resolver);

    /** A task that follows the task the continuation gives for this completed task. */
    public abstract OptionalTask continueWithTask(Executor executor, TaskContinuation continuation);

    /** A task that follows the task the continuation gives for this task's result; failures pass on. */
    public abstract OptionalTask onSuccessTask(Executor executor, TaskContinuation continuation);
}
