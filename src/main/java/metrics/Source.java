package metrics;

/** Where a model came from. */
public enum Source {
    CLOUD
}
