package app.async;

import android.os.Handler;
import android.os.Looper;

import app.webview.OptionalTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the ML helpers' work in the background and posts to the main thread. */
public final class TaskSource {

    private static final TaskSource INSTANCE = new TaskSource();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskSource getInstance() {
        return INSTANCE;
    }

    /** A task with the callable's result, computed in the background. */
    public static OptionalTask submit(Callable callable) {
        OptionalTask task = new OptionalTask();
        WORKERS.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }
}
