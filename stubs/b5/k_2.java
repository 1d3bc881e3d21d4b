// Stand-in for ML Kit's model resource (obfuscated b5.k_2), on the app's own ManagedResource: d
// counts the clients using it, b tells whether it is loaded, and b(...) runs work against it.
package b5;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import app.webview.PackTask;
import mlcommon.ManagedResource;

public abstract class k_2 extends ManagedResource {
    public final Object b = loaded;
    public final Object d = new AtomicInteger();

    /** Runs the operation on the executor once the model is loaded, unless token is called off first. */
    public final e3.q_2 b(Executor executor, Callable operation, a0.h_2 token) {
        e3.q_2 task = new e3.q_2();
        PackTask work = submit(executor, () -> {
            if (token != null && token.i.isComplete()) {
                throw new java.util.concurrent.CancellationException("The work was called off.");
            }
            return operation.call();
        }, token);
        work.addOnCompleteListener(app.webview.TaskRunners.DIRECT, done -> {
            if (done.isSuccessful()) {
                task.trySetResult(done.getResult());
            } else {
                task.trySetException(done.getException());
            }
        });
        return task;
    }
}
