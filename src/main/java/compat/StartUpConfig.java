package compat;

import java.util.concurrent.Executor;

/** How WebView is to start up: the executor its background start-up work runs on. */
public final class StartUpConfig {

    public final Executor backgroundExecutor;

    public StartUpConfig(Executor backgroundExecutor) {
        this.backgroundExecutor = backgroundExecutor;
    }
}
