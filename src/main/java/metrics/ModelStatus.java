package metrics;

/** The model a metric event is about: its hash, "NA" in the log when empty. */
public final class ModelStatus {

    public String hash;
}
