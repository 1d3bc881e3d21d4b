package app.shared;

import java.util.HashMap;

/** Named latency figures: how many were recorded and their total. */
public final class LatencyMetrics {

    private static final HashMap<String, LatencyMetrics> BY_NAME = new HashMap<>();

    public final String name;
    public long count;
    public long totalMs;

    private LatencyMetrics(String name) {
        this.name = name;
    }

    public static synchronized LatencyMetrics forName(String name) {
        LatencyMetrics metrics = BY_NAME.get(name);
        if (metrics == null) {
            metrics = new LatencyMetrics(name);
            BY_NAME.put(name, metrics);
        }
        return metrics;
    }

    public synchronized void record(long latencyMs) {
        count++;
        totalMs += latencyMs;
    }
}
