package app.webview;

/** Gives the task that follows: for a completed task, or for a successful task's result. */
public interface TaskContinuation {
    PackTask then(Object input) throws Exception;
}
