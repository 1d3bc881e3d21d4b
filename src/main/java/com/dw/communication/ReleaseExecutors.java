package com.dw.communication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Threads of the direct release lookup: worker runs the lookup, scheduler fires its timeout. Both
 * use daemon threads, so a pending lookup never keeps the process alive.
 */
public final class ReleaseExecutors {
    public static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "eagle-release-timeout");
        thread.setDaemon(true);
        return thread;
    });
    public static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "eagle-release-lookup");
        thread.setDaemon(true);
        return thread;
    });
}
