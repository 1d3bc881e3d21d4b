package app.webview;

import app.exec.ListenerExecutor;

/** The shared executors of task listeners. */
public final class TaskRunners {

    public static final DirectRunner DIRECT = new DirectRunner();
    public static final ListenerExecutor IMMEDIATE = new ListenerExecutor();

    private TaskRunners() {
    }
}
