package settings;

/** One setting of an RPC client, by name. */
public final class Setting {

    public final String name;

    public Setting(String name) {
        this.name = name;
    }
}
