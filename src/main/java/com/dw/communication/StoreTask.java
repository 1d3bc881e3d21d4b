package com.dw.communication;

import clock.Clock;
import store.EventStore;
import sync.Guard;
import transport.TransportContext;

/**
 * Store work after an upload that may succeed later (kind 3): the batch's events are kept for the
 * next attempt, and the transport waits nextRetryMs from now before it uploads again.
 */
public final class StoreTask implements Guard.Section {

    public final int kind;
    public final long nextRetryMs;
    public final ComponentProvider uploader;
    public final Iterable events;
    public final TransportContext context;

    public StoreTask(int kind, long nextRetryMs, ComponentProvider uploader, Iterable events, TransportContext context) {
        this.kind = kind;
        this.nextRetryMs = nextRetryMs;
        this.uploader = uploader;
        this.events = events;
        this.context = context;
    }

    @Override
    public Object run() {
        EventStore store = (EventStore) uploader.phraseName;
        store.recordFailure(events);
        store.recordNextCallTime(context, ((Clock) uploader.language).getTime() + nextRetryMs);
        return null;
    }
}
