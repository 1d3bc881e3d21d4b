package app.webview;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/** A task completed from outside with setResult, setException or cancel. */
public class OptionalTask extends PackTask {

    /** Told once the task completes. */
    public interface Entry {
        void onComplete(PackTask task);
    }

    public final ArrayList<Entry> listeners = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }

    @Override
    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    public final boolean trySetResult(Object value) {
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
        }
        notifyIfComplete();
        return true;
    }

    public final void setResult(Object value) {
        if (!trySetResult(value)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final boolean trySetException(Exception failure) {
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = failure;
        }
        notifyIfComplete();
        return true;
    }

    public final void setException(Exception failure) {
        if (!trySetException(failure)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final boolean cancel() {
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        notifyIfComplete();
        return true;
    }

    /** Tells and drops the waiting listeners once the task is complete. */
    public final void notifyIfComplete() {
        ArrayList<Entry> toTell;
        synchronized (this) {
            if (!complete) {
                return;
            }
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Entry entry : toTell) {
            entry.onComplete(this);
        }
    }

    private OptionalTask add(Entry entry) {
        synchronized (this) {
            listeners.add(entry);
        }
        notifyIfComplete();
        return this;
    }

    @Override
    public final PackTask addSuccessListener(Executor executor, ActionCallback listener) {
        return add(task -> {
            if (task.isSuccessful()) {
                executor.execute(() -> listener.onSuccess(task.getResult()));
            }
        });
    }

    @Override
    public final PackTask addFailureListener(Executor executor, FailureListener listener) {
        return add(task -> {
            if (!task.isCanceled() && task.getException() != null) {
                executor.execute(() -> listener.onFailure(task.getException()));
            }
        });
    }

    /** Tells the listener of a failure on the main thread. */
    public final PackTask addListener(FailureListener listener) {
        return addFailureListener(app.async.MainThreadExecutor.INSTANCE, listener);
    }

    @Override
    public final PackTask addOnCompleteListener(Executor executor, SyncSource listener) {
        return add(task -> executor.execute(() -> listener.onComplete(task)));
    }

    @Override
    public final OptionalTask continueWith(Executor executor, ValueResolver resolver) {
        OptionalTask next = new OptionalTask();
        add(task -> executor.execute(() -> {
            try {
                next.setResult(resolver.resolve(task));
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next;
    }

    /** Completes next like the given task once it completes; a null task cancels next. */
    private static void follow(PackTask source, OptionalTask next) {
        if (source == null) {
            next.setException(new NullPointerException("Continuation returned null"));
            return;
        }
        source.addOnCompleteListener(Runnable::run, done -> {
            if (done.isCanceled()) {
                next.cancel();
            } else if (done.isSuccessful()) {
                next.setResult(done.getResult());
            } else {
                next.setException(done.getException());
            }
        });
    }

    @Override
    public final OptionalTask continueWithTask(Executor executor, TaskContinuation continuation) {
        OptionalTask next = new OptionalTask();
        add(task -> executor.execute(() -> {
            try {
                follow(continuation.then(task), next);
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next;
    }

    @Override
    public final OptionalTask onSuccessTask(Executor executor, TaskContinuation continuation) {
        OptionalTask next = new OptionalTask();
        add(task -> {
            if (task.isCanceled()) {
                next.cancel();
            } else if (!task.isSuccessful()) {
                next.setException(task.getException());
            } else {
                executor.execute(() -> {
                    try {
                        follow(continuation.then(task.getResult()), next);
                    } catch (Exception e) {
                        next.setException(e);
                    }
                });
            }
        });
        return next;
    }
}
