package metrics;

import common.Logger;

/** The log channel of the model download metrics. */
public final class MetricsLogs {

    public static final Logger LOG = new Logger("RemoteModelUtils");

    private MetricsLogs() {
    }
}
