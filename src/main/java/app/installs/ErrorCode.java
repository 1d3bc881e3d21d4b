package app.installs;

/** Errors recorded on a timed operation. */
public enum ErrorCode {
    RPC_ERROR,
    RPC_EXPONENTIAL_BACKOFF_FAILED
}
