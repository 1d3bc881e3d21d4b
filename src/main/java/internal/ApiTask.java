package internal;

import app.webview.OptionalTask;

/** One call to the asset pack service, run on the service's worker; taskSource is its caller's task. */
public abstract class ApiTask implements Runnable {
    public final OptionalTask taskSource;

    public ApiTask(OptionalTask taskSource) {
        this.taskSource = taskSource;
    }
}
