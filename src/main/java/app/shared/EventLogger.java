package app.shared;

import android.util.Log;

import app.installs.EventTimer;

/** Writes timed events to the device log. */
public final class EventLogger {

    public void log(EventType type, EventTimer timer) {
        Log.d("MLKitEvents", type + " took " + timer.durationMs + " ms");
    }
}
