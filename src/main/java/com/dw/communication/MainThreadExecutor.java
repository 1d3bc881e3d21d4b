/*
 * Runs each task by posting it to the host's mainHandler instead of on the calling thread.
 */
package com.dw.communication;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final LanguageDetector host;

    public MainThreadExecutor(LanguageDetector host) {
        this.host = host;
    }

    @Override public void execute(Runnable runnable) {
        host.mainHandler.post(runnable);
    }
}
