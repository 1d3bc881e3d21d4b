/*
 * Executes each runnable by posting it to the handler of the shared TaskSource instance.
 */
package app.async;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;
    MainThreadExecutor(){}
    @Override // java.util.concurrent.Executor
    public final void execute(Runnable r) {
        TaskSource.getInstance().handler.post(r);
    }
}
