package app.work;

import app.future.ResultFuture;

/** Runs one job; its result future is cancelled when the job is stopped. */
public final class JobRunner {

    public final ResultFuture resultFuture = new ResultFuture();
}
