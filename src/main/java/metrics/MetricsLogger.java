package metrics;

import android.content.Context;

import app.webview.OptionalTask;

import com.google.android.gms.internal.mlkit_genai_proofreading.kl;

import shared.EventDispatcher;

import support.DownloadTimes;

import tasks.OptionalValue;

/**
 * Logs the metric events of an ML Kit component (a leaked handle, a model download) under the
 * component's name. ML Kit's log upload is not available here, so the transport writes each event
 * to the log.
 */
public final class MetricsLogger {

    public final String appId;
    public final String appVersion;
    public final String sdkName;
    public final String componentName;
    public final OptionalTask nameTask;
    public final OptionalValue overrideName;
    public final DownloadTimes downloadTimes = new DownloadTimes();
    public final EventDispatcher.Transport transport;

    public MetricsLogger(Context context, String sdkName, String componentName, OptionalTask nameTask) {
        this.appId = context.getPackageName();
        this.appVersion = EventDispatcher.appVersionOf(context);
        this.sdkName = sdkName;
        this.componentName = componentName;
        this.nameTask = nameTask;
        this.overrideName = OptionalValue.ABSENT;
        this.transport = event -> android.util.Log.d("MetricsLogger", "Logged event " + event);
    }

    /** The parameters of an event about the model with this hash, logged under this name. */
    public kl eventFor(String modelHash, String name) {
        kl params = new kl();
        params.a = appId;
        params.b = appVersion;
        params.c = name;
        params.d = modelHash;
        params.h = Boolean.TRUE;
        params.j = 10;
        return params;
    }
}
