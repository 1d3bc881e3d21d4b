package app.shared;

import android.content.Context;

import java.util.HashMap;

/** The remote config: its defaults, the fetched and the active values, and its event log. */
public final class ConfigHolder {

    public final Context context;
    public final HashMap defaults = new HashMap();
    public final EventLogger eventLogger;
    public volatile Object fetchedConfig;
    public volatile Object activeConfig;

    public ConfigHolder(Context context, EventLogger eventLogger) {
        this.context = context;
        this.eventLogger = eventLogger;
    }
}
