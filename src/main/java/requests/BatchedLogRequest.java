package requests;

import java.util.List;

/** The log requests of one upload, one per log source. */
public final class BatchedLogRequest {

    public final List logRequests;

    public BatchedLogRequest(List logRequests) {
        this.logRequests = logRequests;
    }
}
