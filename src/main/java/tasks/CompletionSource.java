package tasks;

import app.webview.OptionalTask;

/** The producer's side of a task: its work completes the task with a result or a failure. */
public final class CompletionSource {

    public final OptionalTask task = new OptionalTask();

    public void complete(Object result) {
        task.setResult(result);
    }

    public void fail(Exception failure) {
        task.setException(failure);
    }
}
