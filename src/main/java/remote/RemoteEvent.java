package remote;

/** The kinds of logged remote config events. */
public enum RemoteEvent {
    REMOTE_CONFIG_FETCH,
    REMOTE_CONFIG_ACTIVATE
}
