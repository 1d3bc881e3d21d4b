/*
 * Three shared executors are created once when the class loads: a small worker pool, a
 * single-thread pool and a one-thread scheduler.
 */
package com.dw.communication;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHub {
    public static final ThreadPoolExecutor workerPool;
    public static final ThreadPoolExecutor singlePool;
    public static final ScheduledThreadPoolExecutor scheduler;

    static {
        // With no core threads, tasks queue first, and a second thread starts only when the 2-slot
        // queue is full. A fifth task while two run and two wait is rejected with
        // RejectedExecutionException.
        workerPool = new ThreadPoolExecutor(0, 2, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2), new NamedThreadFactory2(8));
        // Runs one task at a time, and DiscardPolicy silently drops any task beyond the four
        // queued.
        singlePool = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new NamedThreadFactory2(9), new ThreadPoolExecutor.DiscardPolicy());
        scheduler = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory2(10));
        // Cancelled tasks leave the queue at once instead of waiting out their delay.
        scheduler.setRemoveOnCancelPolicy(true);
    }
}
