package metrics;

import java.util.Map;

/** The counts of dropped events by transport name, from the start of the window to its end. */
public final class ClientMetrics {

    public final long windowStartMillis;
    public final long windowEndMillis;
    public final Map<String, Integer> droppedByTransportName;

    public ClientMetrics(long windowStartMillis, long windowEndMillis, Map<String, Integer> droppedByTransportName) {
        this.windowStartMillis = windowStartMillis;
        this.windowEndMillis = windowEndMillis;
        this.droppedByTransportName = droppedByTransportName;
    }
}
