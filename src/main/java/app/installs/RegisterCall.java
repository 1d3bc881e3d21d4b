package app.installs;

import java.util.concurrent.Callable;

/** One attempt to register an installation id, timed by its timer. */
public final class RegisterCall implements Callable<Boolean> {

    public final InstallationClient client;
    public final InstallationId id;
    public final EventTimer timer;

    public RegisterCall(InstallationClient client, InstallationId id, EventTimer timer) {
        this.client = client;
        this.id = id;
        this.timer = timer;
    }

    @Override
    public Boolean call() {
        boolean registered = client.register(id);
        if (!registered) {
            timer.addError(ErrorCode.RPC_ERROR);
        }
        return registered;
    }
}
