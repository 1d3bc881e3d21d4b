// Stand-in for androidx.work.Worker (WorkManager is not on this build's class path): a unit of
// background work whose f() does the work and whose result future (l) receives its outcome.
package androidx.work;

import app.future.ResultFuture;
import app.work.WorkResult;

public abstract class Worker {
    public ResultFuture l;

    public abstract WorkResult f();
}
