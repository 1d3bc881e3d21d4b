package metrics;

import android.content.Context;
import android.util.Log;

/**
 * Records the latency of ML Kit requests. The Play services telemetry client that keeps these
 * records is not available here, so each record goes to the log only.
 */
public final class LatencyRecorder {

    public final Context context;
    public final int api;

    public LatencyRecorder(Context context, int api) {
        this.context = context;
        this.api = api;
    }

    public void record(int eventId, int code, long latencyMillis, long timeMillis) {
        Log.d("LatencyRecorder", "event " + eventId + " code " + code + " took " + latencyMillis + " ms at " + timeMillis);
    }
}
