package remote;

import org.json.JSONObject;

/** The remote config of ML Kit: its entries by key. */
public final class RemoteConfig {

    public final JSONObject entries;

    public RemoteConfig(JSONObject entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
