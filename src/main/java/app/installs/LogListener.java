/*
 * Callback that receives each logged event. LogListenerGroup implements it to fan events out.
 */
package app.installs;

import app.remote.LogEvent;

public interface LogListener {
    void onLog(LogEvent event);
}
