package stats;

/** The log level of statistics events. */
public final class StatsSettings {

    public static final int LEVEL = 10;

    private StatsSettings() {
    }
}
