package settings;

/** The settings an RPC client starts with. */
public final class Settings {

    public static final Setting DEFAULT = new Setting("default");

    private Settings() {
    }
}
