package app.threads;

import app.future.ResultFuture;
import app.tasks.CompletableTask;

/** A task completed by the work run for it; its future gives the outcome. */
public final class DialogTask implements CompletableTask {

    public final ResultFuture future = new ResultFuture();

    @Override
    public void complete(Object result) {
        future.setValue(result);
    }

    @Override
    public void fail(Exception failure) {
        future.j(failure);
    }
}
