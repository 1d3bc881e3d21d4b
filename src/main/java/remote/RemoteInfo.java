package remote;

/** The model a remote event is about: its hash, "NA" in the log when empty. */
public final class RemoteInfo {

    public String hash;
}
