package store;

import java.util.List;

import sync.Guard;

import transport.TransportContext;

/** Keeps the events of each transport until they are uploaded. */
public interface EventStore extends Guard {
    boolean hasPendingEventsFor(TransportContext context);

    List<PersistedEvent> loadBatch(TransportContext context);

    /** Drops the events of a batch whose upload is finished, whatever its outcome. */
    void recordSuccess(Iterable<PersistedEvent> events);

    /** Keeps the events of a batch for a later attempt. */
    void recordFailure(Iterable<PersistedEvent> events);

    void recordNextCallTime(TransportContext context, long timestampMillis);
}
