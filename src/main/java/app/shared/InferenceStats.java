package app.shared;

/** The figures of one inference. */
public final class InferenceStats {

    public final long latencyMs;
    public final boolean fromCache;
    public final SystemClock2 errorCode;

    public InferenceStats(InferenceStatsBuilder builder) {
        this.latencyMs = builder.latencyMs;
        this.fromCache = builder.fromCache;
        this.errorCode = builder.errorCode;
    }
}
