package app.webview;

import java.util.concurrent.Executor;

/** Tells its callback, on its executor, when the task was cancelled. */
public final class CancelEntry implements OptionalTask.Entry {

    public final Executor executor;
    public final CancelCallback callback;

    public CancelEntry(Executor executor, CancelCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onComplete(PackTask task) {
        if (task.isCanceled()) {
            executor.execute(callback::onCanceled);
        }
    }
}
