package app.shared;

/** The one shared ConfigStore. */
public final class ConfigStores {

    private static final ConfigStore STORE = new ConfigStore();

    private ConfigStores() {
    }

    public static ConfigStore get() {
        return STORE;
    }
}
