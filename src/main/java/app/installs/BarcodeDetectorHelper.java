/*
 * Gathers what event logging needs (package name, install id, client options, model name and, for
 * listed models, a module version) at construction, and starts two background tasks whose results
 * later feed logging. logEvent drops a call if the same event kind was logged within the last 30
 * seconds. Otherwise it builds a LogEvent from the delegate's index and takes the model name from
 * the primary task if that task has succeeded, or else from the resolver. It then hands the work
 * to a runnable on the main-thread executor. The transport lambda forwards events to the
 * LogListenerGroup passed in.
 */
package app.installs;

import android.content.Context;
import android.os.SystemClock;

import app.async.ClientOptions;
import app.async.InstallIds;
import app.async.MainThreadExecutor;
import app.async.TaskSource;
import models.ModelNameSource;
import app.modules.ModuleVersions;
import app.remote.LogEvent;
import app.tasks.FallbackTaskFactory;
import app.tasks.ModelTaskFactory;
import app.webview.OptionalTask;
import com.dw.communication.IndexedPropertyDelegate;
import com.dw.communication.TaskHelper;
import com.dw.communication.TaskRunnable2;
import webview.WebViewAdapter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class BarcodeDetectorHelper {

  /**
   * Maps a model name to the key passed to ModuleVersions. The constructor looks up a module
   * version only for model names found here.
   */
  public static final DownloadHelper OPTIONAL_MODULE_NAMES = DownloadHelper.create(1,
      new Object[]{"optional-module-barcode", "com.google.android.gms.vision.barcode"}, null);

  public final String packageName;
  public final String appId;
  public final ClientOptions options;
  public final LogListenerGroup listeners;
  public final String modelName;
  public final int moduleVersion;

  /**
   * Keyed by event kind. Each value is the elapsedRealtime time in milliseconds of the last
   * accepted log. The map is raw, so reads are cast to long.
   */
  public final HashMap lastEventTimes = new HashMap<>();

  public final OptionalTask primaryTask;
  public final OptionalTask fallbackTask;

  public static BarcodeDetectorHandle instance;

  /** The version events carry unless overrideVersion holds one, and how each event goes out. */
  public final String appVersion;
  public final tasks.OptionalValue overrideVersion = tasks.OptionalValue.ABSENT;
  public final shared.EventDispatcher.Version versionSource = new shared.EventDispatcher.Version(String.valueOf(android.os.Build.VERSION.SDK_INT));
  public final int flags = 0;
  public final shared.EventDispatcher.Transport transport;

  public BarcodeDetectorHelper(
      Context context,
      ClientOptions options,
      LogListenerGroup listeners,
      String modelName) {

      new HashMap<>();

      packageName = context.getPackageName();
      appId = InstallIds.getInstallId(context);
      this.options = options;
      this.listeners = listeners;
      // Each event is cast to LogEvent, so a dispatch of any other type throws ClassCastException.
      this.transport = event -> listeners.onLog((LogEvent) event);
      this.appVersion = shared.EventDispatcher.appVersionOf(context);

      Preconditions.check();

      this.modelName = modelName;

      TaskSource.getInstance();
      // modelName is already assigned when this is handed to the factory, but moduleVersion still
      // holds its default 0 at this point.
      primaryTask = TaskSource.submit(new ModelTaskFactory(this, 2));

      TaskSource.getInstance();
      fallbackTask = TaskSource.submit(new FallbackTaskFactory(options, 2));

      boolean isOptional = OPTIONAL_MODULE_NAMES.containsKey(modelName);
      // Model names not in OPTIONAL_MODULE_NAMES get -1 instead of a looked-up version.
      int version =
          isOptional ? ModuleVersions.getVersion(context,
              (String) OPTIONAL_MODULE_NAMES.get(modelName))
              : -1;
      moduleVersion = version;

  }

  // Logs at most once every 30 seconds per event kind.
  public final void logEvent(IndexedPropertyDelegate indexedPropertyDelegate) {

    // The kind is fixed, so the throttle is shared by every call on this helper, whatever delegate
    // is passed.
    LogEventKind eventKind = LogEventKind.ON_DEVICE_SMART_REPLY_BLACKLIST_UPDATE;

    long now = SystemClock.elapsedRealtime();
    // Example: with the last log at 100000 ms, a call at 125000 (gap 25000) or at 130000 (gap
    // exactly 30000) returns early, while a call at 130001 goes through.
    if (lastEventTimes.get(eventKind) != null
        && now - (long) lastEventTimes.get(eventKind)
        <= TimeUnit.SECONDS.toMillis(30)) {
      return;
    }

    // The time is stored before the event is built, so a later failure still starts a new
    // 30-second window.
    lastEventTimes.put(eventKind, now);

    int targetEventType = indexedPropertyDelegate.index;

    TaskHelper taskHelper = new TaskHelper(15);
    taskHelper.tertiary = EventType.TYPE_THICK;

    final WebViewAdapter adapter = new WebViewAdapter(18, false);
    adapter.target = targetEventType;

    taskHelper.quaternary = new EventPayload(adapter);

    LogEvent logEvent = new LogEvent(taskHelper);

    OptionalTask optionalTask = primaryTask;

    // If the task is still pending or has failed, the name comes from the resolver instead, so
    // this call never waits on the task.
    String modelName =
        optionalTask.isSuccessful()
            ? (String) optionalTask.getResult()
            : ModelNameSource.resolver.resolve(this.modelName);

    TaskRunnable2 runnable =
        new TaskRunnable2(
            BarcodeDetectorHelper.this,
            logEvent,
            eventKind,
            modelName,
            14);
    // Delivery happens later on the main-thread executor, so logEvent returns before any listener
    // sees the event.
    MainThreadExecutor.INSTANCE.execute(runnable);
  }

}
