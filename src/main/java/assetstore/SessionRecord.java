package assetstore;

/** One asset pack session: its id, the version (ownerId) it installs and its meta data. */
public final class SessionRecord {
    public final int id;
    public final int ownerId;
    public final SessionMeta meta;

    public SessionRecord(int id, int ownerId, SessionMeta meta) {
        this.id = id;
        this.ownerId = ownerId;
        this.meta = meta;
    }
}
