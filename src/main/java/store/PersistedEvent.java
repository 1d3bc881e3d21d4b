package store;

import transport.EventRecord;

/** An event kept in the store until it is uploaded: its row id and the event. */
public final class PersistedEvent {

    public final long id;
    public final EventRecord event;

    public PersistedEvent(long id, EventRecord event) {
        this.id = id;
        this.event = event;
    }
}
