package upload;

import clock.Clock;

import com.dw.communication.ComponentProvider;

import store.EventStore;

import sync.Guard;

import transport.TransportContext;

/** Records when the next upload of a transport may run: now plus the wait its backend asked for. */
public final class RescheduleTask implements Guard.Section {

    public final long nextRetryMs;
    public final ComponentProvider uploader;
    public final TransportContext context;

    public RescheduleTask(long nextRetryMs, ComponentProvider uploader, TransportContext context) {
        this.nextRetryMs = nextRetryMs;
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public Object run() {
        long now = ((Clock) uploader.language).getTime();
        ((EventStore) uploader.phraseName).recordNextCallTime(context, now + nextRetryMs);
        return null;
    }
}
