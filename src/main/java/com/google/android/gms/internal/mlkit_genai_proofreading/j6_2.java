package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.webview.OptionalTask;
import app.webview.PackTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Tasks: one already done with a value (e) or a failure (d), and the result of a task waited for
 * off the main thread (a without limit, b for at most the given seconds).
 */
public abstract class j6_2 {

    public static OptionalTask e(Object result) {
        OptionalTask task = new OptionalTask();
        task.setResult(result);
        return task;
    }

    public static e3.q_2 d(Exception failure) {
        e3.q_2 task = new e3.q_2();
        task.setException(failure);
        return task;
    }

    public static Object a(PackTask task) throws ExecutionException, InterruptedException {
        if (!task.isComplete()) {
            waiter(task).await();
        }
        return result(task);
    }

    public static Object b(PackTask task, long timeoutSeconds) throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.isComplete() && !waiter(task).await(timeoutSeconds, TimeUnit.SECONDS)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        return result(task);
    }

    private static CountDownLatch waiter(PackTask task) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(Runnable::run, completed -> done.countDown());
        return done;
    }

    private static Object result(PackTask task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(task.getException());
    }
}
