package stats;

/** The model a statistics event is about: its hash, "NA" in the log when empty. */
public final class StatsInfo {

    public String hash;
}
