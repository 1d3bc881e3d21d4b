package app.workflow;

import java.io.IOException;

/**
 * The connection to the messaging service that requests queue on. This build has no messaging
 * service, so every request fails with SERVICE_NOT_AVAILABLE.
 */
public final class RequestQueue {

    public final WorkflowClient client;

    public RequestQueue(WorkflowClient client) {
        this.client = client;
    }

    /** Takes the request; false would mean this connection is closed. */
    public boolean add(IpcRequest request) {
        request.completion.task.trySetException(new IOException("SERVICE_NOT_AVAILABLE"));
        return true;
    }
}
