package backend;

/**
 * The outcome of one upload: status 1 ok, 2 a failure worth retrying, 3 a failure not worth it,
 * 4 an invalid payload; and how long the backend asks to wait before the next request.
 */
public final class BackendResponse {

    public final long nextRequestWaitMillis;
    public final int status;

    public BackendResponse(long nextRequestWaitMillis, int status) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
        this.status = status;
    }
}
