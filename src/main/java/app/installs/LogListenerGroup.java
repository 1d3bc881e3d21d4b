/*
 * Passes each log event on to every registered listener in list order. The constructor registers a
 * single BarcodeLogger.
 */
package app.installs;

import android.content.Context;
import app.remote.LogEvent;

import java.util.ArrayList;

public final class LogListenerGroup implements LogListener {

    public final ArrayList listeners = new ArrayList<>();

    public LogListenerGroup(Context context, MLKitLoggingOptions loggingOptions) {
       listeners.add(
            new BarcodeLogger(context, loggingOptions));
    }

    @Override
    public final void onLog(LogEvent logEvent) {
        // An exception thrown by one listener stops delivery to the listeners after it.
        for (LogListener listener : (ArrayList<LogListener>) listeners) {
            listener.onLog(logEvent);
        }
    }
}
