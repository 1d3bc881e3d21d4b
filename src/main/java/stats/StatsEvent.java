package stats;

/** The kinds of logged statistics events. */
public enum StatsEvent {
    MODEL_STATS
}
