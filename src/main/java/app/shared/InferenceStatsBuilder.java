package app.shared;

/** Collects the figures of one inference. */
public final class InferenceStatsBuilder {

    public long latencyMs;
    public boolean fromCache;
    public SystemClock2 errorCode;
}
