package remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import shared.Dispatcher;

/**
 * Fetches ML Kit's remote config and keeps the last one on the device. The Firebase installation
 * that a fetch is authorised with is not available here: asking for its id fails, so a fetch
 * falls back to the saved config or to none.
 */
public final class RemoteConfigClient {

    /** Where the last fetched config is saved. */
    public static final class Store {
        private final SharedPreferences preferences;

        public Store(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /** The saved config; null when none is saved or it cannot be read. */
        public StoredConfig read(FetchStats stats) {
            String json = preferences.getString("config", null);
            if (json == null) {
                return null;
            }
            try {
                return new StoredConfig(new JSONObject(json), new Date(preferences.getLong("saved_at", 0L)));
            } catch (JSONException e) {
                stats.recordError(ErrorCode.FILE_READ_RETURNED_MALFORMED_DATA);
                return null;
            }
        }

        public void write(StoredConfig config, FetchStats stats) {
            preferences.edit().putString("config", config.json.toString()).putLong("saved_at", config.savedAt.getTime()).apply();
        }
    }

    /** The installation a fetch is made for. */
    public static final class Installations {
        public void ensureId() throws IOException {
            throw new IOException("Firebase installations are not available.");
        }

        public String token() {
            throw new IllegalStateException("Firebase installations are not available.");
        }
    }

    public final Store store;
    public final Installations installations = new Installations();
    public final Dispatcher logger;
    public volatile RemoteConfig config;
    /** The config in use: the last one activated. */
    public volatile RemoteConfig active;

    public RemoteConfigClient(Context context, Dispatcher logger) {
        this.store = new Store(context.getSharedPreferences("mlkit_remote_config", Context.MODE_PRIVATE));
        this.logger = logger;
    }

    /** Reads the entries of a config; a config without them is malformed. */
    public static RemoteConfig parseConfig(JSONObject json) throws JSONException {
        return new RemoteConfig(json.getJSONObject("entries"));
    }
}
