package store;

import java.util.Map;

import metrics.ClientMetrics;

/** Counts what happened to the logged events, for the client metrics sent with the next batch. */
public interface MetricsStore {
    ClientMetrics loadClientMetrics();

    void resetClientMetrics();

    /** Counts the dropped events of each transport name. */
    void recordDropped(Map<String, Integer> countsByTransportName);
}
