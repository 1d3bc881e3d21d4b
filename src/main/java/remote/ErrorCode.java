package remote;

/** Why fetching the remote config went wrong. */
public enum ErrorCode {
    UNKNOWN_ERROR,
    FILE_READ_RETURNED_MALFORMED_DATA,
    RPC_EXPONENTIAL_BACKOFF_FAILED
}
