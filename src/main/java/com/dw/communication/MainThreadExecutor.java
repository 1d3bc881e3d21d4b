package com.dw.communication;

import java.util.concurrent.Executor;

/**
 * Queues each task on the host's main handler instead of running it on the caller's thread.
 */
public final class MainThreadExecutor implements Executor {
    public final DownloadController host;

    public MainThreadExecutor(DownloadController host) {
        this.host = host;
    }

    @Override public void execute(Runnable runnable) {
        host.mainHandler.post(runnable);
    }
}
