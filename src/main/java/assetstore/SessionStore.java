package assetstore;

import java.util.HashMap;

/** The asset pack sessions known on this device, by session id, and where their files lie. */
public final class SessionStore {
    public final SessionFiles files;
    public final HashMap<Integer, SessionRecord> sessions = new HashMap<>();

    public SessionStore(SessionFiles files) {
        this.files = files;
    }

    public synchronized SessionRecord sessionFor(int id) {
        SessionRecord record = sessions.get(id);
        if (record == null) {
            throw new SessionException(String.format("Could not find session %d while trying to get it", id), id);
        }
        return record;
    }
}
