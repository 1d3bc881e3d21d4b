package app.metrics;

import app.telemetry.TelemetryBatch;
import app.webview.OptionalTask;

import java.util.concurrent.atomic.AtomicLong;

/** Sends telemetry at most now and then; lastSent is the elapsed time of the last send, -1 before any. */
public final class TelemetrySampler {

    /** Sends telemetry batches. */
    public interface Client {
        OptionalTask send(TelemetryBatch batch);
    }

    /**
     * The telemetry service is not part of this build, so each batch fails as undeliverable.
     */
    public static final Client UNAVAILABLE = batch -> {
        OptionalTask task = new OptionalTask();
        task.setException(new IllegalStateException("The telemetry service is not available."));
        return task;
    };

    public final AtomicLong lastSent = new AtomicLong(-1L);
    public final Client client;

    public TelemetrySampler(Client client) {
        this.client = client;
    }
}
