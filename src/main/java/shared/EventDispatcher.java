package shared;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.installs.BarcodeDetectorHandle;
import app.webview.OptionalTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import replies.ReplyRequest;
import tasks.OptionalValue;

/**
 * Logs the events of the smart reply SDK: a request builds its event on a background thread and
 * the event goes to the transport. ML Kit's log upload is not available here, so the transport
 * writes each event to the log.
 */
public final class EventDispatcher {

    /** The device's language tags, built once for all events. */
    public static BarcodeDetectorHandle languages;

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /** Takes each finished event. */
    public interface Transport {
        void send(Object event);
    }

    /** The version that events carry unless overrideVersion holds one. */
    public static final class Version {
        public final String name;

        public Version(String name) {
            this.name = name;
        }

        public String value() {
            return name;
        }
    }

    public final String appId;
    public final String appVersion;
    public final String nameKey;
    public final OptionalTask modelName;
    public final OptionalValue overrideVersion;
    public final Version versionSource;
    public final int flags;
    public final Transport transport;

    public EventDispatcher(Context context, String nameKey, OptionalTask modelName) {
        this.appId = context.getPackageName();
        this.appVersion = appVersionOf(context);
        this.nameKey = nameKey;
        this.modelName = modelName;
        this.overrideVersion = OptionalValue.ABSENT;
        this.versionSource = new Version(String.valueOf(Build.VERSION.SDK_INT));
        this.flags = 0;
        this.transport = event -> Log.d("EventDispatcher", "Logged event " + event);
    }

    /** The version name of the app, as events carry it; empty when it cannot be read. */
    public static String appVersionOf(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void dispatch(final ReplyRequest request) {
        EXECUTOR.execute(() -> transport.send(request.create()));
    }
}
