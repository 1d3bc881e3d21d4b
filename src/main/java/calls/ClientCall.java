package calls;

import app.installs.ErrorCode;
import app.installs.EventTimer;
import app.installs.InstallationClient;

import java.util.concurrent.Callable;

/** One attempt to refresh the installation's temporary token, timed by its timer. */
public final class ClientCall implements Callable<Boolean> {

    public final InstallationClient client;
    public final EventTimer timer;
    public final int kind;

    public ClientCall(InstallationClient client, EventTimer timer, int kind) {
        this.client = client;
        this.timer = timer;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        boolean refreshed = client.refresh();
        if (!refreshed) {
            timer.addError(ErrorCode.RPC_ERROR);
        }
        return refreshed;
    }
}
