package remote;

import java.util.Date;

import org.json.JSONObject;

/** A remote config as saved on the device: its JSON and when it was saved. */
public final class StoredConfig {

    public final JSONObject json;
    public final Date savedAt;

    public StoredConfig(JSONObject json, Date savedAt) {
        this.json = json;
        this.savedAt = savedAt;
    }
}
