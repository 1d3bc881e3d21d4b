package usage;

/** The log level of SDK usage events. */
public final class UsageSettings {

    public static final int LEVEL = 10;

    private UsageSettings() {
    }
}
