package app.models;

/** The conditions a model download waits for. */
public final class DownloadRules {

    public final boolean requireWifi;
    public final boolean requireCharging;

    public DownloadRules(boolean requireWifi, boolean requireCharging) {
        this.requireWifi = requireWifi;
        this.requireCharging = requireCharging;
    }
}
