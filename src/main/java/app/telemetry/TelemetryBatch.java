package app.telemetry;

import java.util.List;

/** Telemetry records sent together. */
public final class TelemetryBatch {

    public final int version;
    public final List<TelemetryEvent> events;

    public TelemetryBatch(int version, List<TelemetryEvent> events) {
        this.version = version;
        this.events = events;
    }
}
