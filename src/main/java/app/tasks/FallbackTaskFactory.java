package app.tasks;

import app.async.ClientOptions;

import java.util.concurrent.Callable;

/** Gives this installation's id for the logging helper. */
public final class FallbackTaskFactory implements Callable<String> {

    public final ClientOptions options;
    public final int kind;

    public FallbackTaskFactory(ClientOptions options, int kind) {
        this.options = options;
        this.kind = kind;
    }

    @Override
    public String call() {
        return options.getInstallationId();
    }
}
