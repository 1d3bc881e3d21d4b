package app.future;

import app.concurrent.ObservableFuture;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed from outside: with a value, a failure, another future's outcome or a
 * cancellation. value is null while pending, a CancelMarker once cancelled.
 */
public final class ResultFuture implements ObservableFuture {

    private static final Object NULL = new Object();

    private static final class Failure {
        final Throwable cause;

        Failure(Throwable cause) {
            this.cause = cause;
        }
    }

    public volatile Object value;
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    private boolean complete(Object outcome) {
        ArrayList<Runnable> toRun;
        synchronized (this) {
            if (value != null) {
                return false;
            }
            value = outcome;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
            notifyAll();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    public boolean setValue(Object result) {
        return complete(result == null ? NULL : result);
    }

    public boolean i(Object result) {
        return setValue(result);
    }

    public boolean j(Throwable failure) {
        return complete(new Failure(failure));
    }

    /** Completes with the outcome of the other future once it has one. */
    public void setFrom(ObservableFuture other) {
        other.addListener(() -> {
            try {
                setValue(other.get());
            } catch (CancellationException e) {
                cancel(false);
            } catch (ExecutionException e) {
                j(e.getCause());
            } catch (InterruptedException e) {
                j(e);
            }
        }, Runnable::run);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (value == null) {
                listeners.add(task);
                return;
            }
        }
        task.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelMarker(mayInterruptIfRunning));
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelMarker;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    private Object report(Object outcome) throws ExecutionException {
        if (outcome instanceof CancelMarker) {
            throw new CancellationException();
        }
        if (outcome instanceof Failure) {
            throw new ExecutionException(((Failure) outcome).cause);
        }
        return outcome == NULL ? null : outcome;
    }

    @Override
    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (value == null) {
            wait();
        }
        return report(value);
    }

    @Override
    public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (value == null) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return report(value);
    }
}
