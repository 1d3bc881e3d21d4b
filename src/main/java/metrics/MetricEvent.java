package metrics;

/** The kinds of logged ML Kit metric events. */
public enum MetricEvent {
    HANDLE_LEAKED,
    MODEL_DOWNLOAD
}
