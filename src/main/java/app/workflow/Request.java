package app.workflow;

import android.os.Bundle;

/** A request whose answer carries no data; flags are its send flags. */
public final class Request extends IpcRequest {

    public final int flags;

    public Request(int id, int what, Bundle data, int flags) {
        super(id, what, data);
        this.flags = flags;
    }
}
