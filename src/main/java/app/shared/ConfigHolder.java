package app.shared;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * The remote config: its defaults, the fetched and the active values, its event log and the
 * executor its work runs on.
 */
public final class ConfigHolder {

    /** How long a fetch of the remote config may take. */
    public static final long fetchTimeoutMillis = 60_000L;

    public final Context context;
    public final HashMap defaults = new HashMap();
    public final EventLogger eventLogger;
    public final Executor executor;
    /** Fetches the config and keeps the last one on the device. */
    public final remote.RemoteConfigClient client;
    public volatile Object fetchedConfig;
    public volatile Object activeConfig;

    public ConfigHolder(Context context, EventLogger eventLogger, Executor executor, remote.RemoteConfigClient client) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.executor = executor;
        this.client = client;
    }
}
