// Stand-in for WorkManager's ConstraintTrackingWorker (androidx.work is not on this build's class
// path): the lock (m), the "constraints changed" flag (n) and the result future (o_2) that the
// files read when the delegated work finishes.
package androidx.work.impl.workers;

import app.future.ResultFuture;

public class ConstraintTrackingWorker {
    public final Object m = new Object();
    public volatile boolean n;
    public ResultFuture o_2;
}
