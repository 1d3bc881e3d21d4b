package assetstore;

/** Where a session stands (state), when it began and the pack it is for. */
public final class SessionMeta {
    public final String name;
    public final long createdAt;
    public int state;

    public SessionMeta(String name, long createdAt, int state) {
        this.name = name;
        this.createdAt = createdAt;
        this.state = state;
    }
}
