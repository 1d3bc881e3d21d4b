package app.workflow;

import android.os.Bundle;

import app.webview.OptionalTask;

/** A request sent to the messaging service; its completion's task gets the answer. */
public class IpcRequest {

    /** Completed with the service's answer. */
    public static final class Completion {
        public final OptionalTask task = new OptionalTask();
    }

    public final int id;
    public final int what;
    public final Bundle data;
    public final Completion completion = new Completion();

    public IpcRequest(int id, int what, Bundle data) {
        this.id = id;
        this.what = what;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Request { what=" + what + " id=" + id + " }";
    }
}
