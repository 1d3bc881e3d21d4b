package stats;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.installs.BarcodeDetectorHandle;

import shared.EventDispatcher;

import tasks.OptionalValue;

/**
 * Logs statistics events of an ML Kit component. ML Kit's log upload is not available here, so
 * the transport writes each event to the log.
 */
public final class StatsLogger {

    /** The device's language tags, built once for all events. */
    public static BarcodeDetectorHandle languages;

    public final String appId;
    public final String appVersion;
    public final OptionalValue overrideVersion = OptionalValue.ABSENT;
    public final EventDispatcher.Version versionSource = new EventDispatcher.Version(String.valueOf(Build.VERSION.SDK_INT));
    public final int flags = 0;
    public final EventDispatcher.Transport transport = event -> Log.d("StatsLogger", "Logged event " + event);

    public StatsLogger(Context context) {
        this.appId = context.getPackageName();
        this.appVersion = EventDispatcher.appVersionOf(context);
    }
}
