package app.exec;

import java.util.concurrent.Executor;

/** Runs task listeners at once on the thread that completes the task. */
public final class ListenerExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
