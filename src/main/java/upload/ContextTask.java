package upload;

import com.dw.communication.ComponentProvider;

import store.EventStore;

import sync.Guard;

import transport.TransportContext;

/** Asks the uploader's store about one transport: kind 0 whether events wait, kind 1 for a batch. */
public final class ContextTask implements Guard.Section {

    public final ComponentProvider uploader;
    public final TransportContext context;
    public final int kind;

    public ContextTask(ComponentProvider uploader, TransportContext context, int kind) {
        this.uploader = uploader;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object run() {
        EventStore store = (EventStore) uploader.phraseName;
        if (kind == 0) {
            return store.hasPendingEventsFor(context);
        }
        return store.loadBatch(context);
    }
}
