package app.installs;

import android.content.Context;
import android.util.Log;

import app.remote.LogEvent;

/** Writes each log event of its library to the device log. */
public final class BarcodeLogger implements LogListener {

    public final Context context;
    public final MLKitLoggingOptions options;

    public BarcodeLogger(Context context, MLKitLoggingOptions options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void onLog(LogEvent event) {
        Log.d("MLKitLogger", options.libraryName + " event " + options.firelogEventType + ": "
                + event.builder + (event.params == null ? "" : " " + event.params));
    }
}
