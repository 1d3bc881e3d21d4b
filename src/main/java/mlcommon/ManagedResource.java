package mlcommon;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.async.NativeResource;
import app.webview.OptionalTask;
import app.webview.PackTask;

/**
 * An on-device model that work is run against. Work submitted runs on the given executor; the
 * first piece of work loads the model (loaded turns true) and release unloads it again.
 */
public abstract class ManagedResource extends NativeResource {

    public final AtomicBoolean loaded = new AtomicBoolean();

    /** Makes the model ready for work. */
    protected abstract void load() throws Exception;

    /** Frees what load took. */
    protected abstract void unload();

    /** Translates the text with the loaded model. */
    public abstract String translate(String text) throws Exception;

    /** Runs the operation on the executor, after loading the model if it is not loaded yet. */
    public PackTask submit(Executor executor, Callable operation, Object cancellation) {
        OptionalTask task = new OptionalTask();
        executor.execute(() -> {
            try {
                synchronized (this) {
                    if (!loaded.get()) {
                        load();
                        loaded.set(true);
                    }
                }
                task.trySetResult(operation.call());
            } catch (Exception e) {
                task.trySetException(e);
            }
        });
        return task;
    }

    /** Unloads the model on the executor. */
    @Override
    public void release(Executor executor) {
        executor.execute(() -> {
            synchronized (this) {
                if (loaded.getAndSet(false)) {
                    unload();
                }
            }
        });
    }
}
