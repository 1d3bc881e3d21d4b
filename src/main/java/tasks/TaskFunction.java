package tasks;

import com.dw.communication.ComponentProvider;
import com.dw.communication.HttpResult;

import java.io.IOException;

import store.MetricsStore;

import sync.Guard;

/**
 * Upload work by kind: 7 reads the client metrics of a metrics store, 9 resets the uploader's
 * metrics after they went out, and 5 sends a request to the log backend. Google's log endpoint is
 * not available here, so a send fails like a connection that could not be made.
 */
public final class TaskFunction implements Guard.Section {

    public final Object target;
    public final int kind;

    public TaskFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object run() {
        if (kind == 7) {
            return ((MetricsStore) target).loadClientMetrics();
        }
        ((MetricsStore) ((ComponentProvider) target).activity).resetClientMetrics();
        return null;
    }

    public HttpResult execute(Job job) throws IOException {
        throw new IOException("The log endpoint " + job.url + " is not available.");
    }
}
