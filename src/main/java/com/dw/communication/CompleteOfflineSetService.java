/*
 * Foreground service that starts every download needed for offline use. It hands voice packs, the
 * neural voice and mini-app content to their own services, and it works through missing
 * translation models and then language warm-ups itself. onStartCommand does its setup once per
 * instance, migrates the translation mode setting, fills both queues and calls processNext.
 * processNext starts a single item and returns, so the next item waits for processNext to be
 * called again. Progress is saved to the eagle_complete_offline_set_v1 preferences, which
 * readProgress combines with the other services' state.
 */
package com.dw.communication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import app.bridge.MultiHandler;
import app.remote.BackendClient;
import com.google.android.gms.internal.mlkit_genai_proofreading.ih;

public final class CompleteOfflineSetService extends Service {
  private static final String CHANNEL_ID = "eagle_complete_offline_set";
  /**
   * Also serves as the PendingIntent request code, so every update replaces the same notification.
   */
  private static final int NOTIFICATION_ID = 42150;
  /**
   * Holds ModelSpec entries; pendingLanguages holds language names as strings.
   */
  public final ArrayDeque pendingTranslations = new ArrayDeque<>();
  public final ArrayDeque pendingLanguages = new ArrayDeque<>();
  public ModelManager translationDownloader;
  public TranslationManager translationManager;
  /**
   * A non-empty value means a language warm-up is in flight, and processNext starts no other
   * language while it is set.
   */
  public String currentLanguage = "";
  /**
   * Set once in onStartCommand as queued languages plus queued models; completedCount and
   * failedCount feed the percent and the final message.
   */
  public int totalCount;
  public int completedCount;
  public int failedCount;
  /**
   * Stops repeated start commands from running the setup again; they only refresh the
   * notification.
   */
  public boolean started;
  /**
   * Set once under the service lock, after which processNext does nothing.
   */
  public boolean finished;

  /**
   * Adds the sizes of translation models and voice packs not yet installed. It adds the neural
   * model's total only when memory suffices and that model is missing. Example: missing models of
   * 30 MB and 40 MB and no missing voices give 70 MB plus TOTAL_MODEL_BYTES. Both helpers are
   * closed even if a check throws.
   */
  public static long estimateRemainingBytes(final Context context) {
    final BackendClient backend = new BackendClient(context, 6);
    final ModelManager models = new ModelManager(context, backend);
    long bytes = 0L;
    for (final ModelSpec model : (List<ModelSpec>) ModelManager.ALL_MODELS) {
      if (!models.isInstalled(model)) bytes += model.totalBytes;
    }
    final BackupTask voices = new BackupTask(context);
    try {
      for (final ModelPack voice : (List<ModelPack>) BackupTask.VOICES) {
        if (!voices.isInstalled(voice)) bytes += voice.totalSize();
      }
    } finally {
      voices.close();
    }
    final VoiceModelDownloader neuralModel = new VoiceModelDownloader(context);
    try {
      return neuralModel.hasEnoughMemory() && !neuralModel.isModelInstalled()
          ? bytes + VoiceModelDownloader.TOTAL_MODEL_BYTES
          : bytes;
    } finally {
      neuralModel.close();
    }
  }

  // Averages the saved progress with every download service that is still running.
  public static DownloadProgress readProgress(final ContextWrapper wrapper) {
    final SharedPreferences progressStore =
        wrapper.getApplicationContext()
            .getSharedPreferences("eagle_complete_offline_set_v1", MODE_PRIVATE);
    // The saved percent counts as a source only while the stored active flag is true.
    int activeCount = progressStore.getBoolean("active", false) ? 1 : 0;
    final int savedPercent = progressStore.getInt("percent", 0);
    final androidx.fragment.app.a_2 localVoices = LocalVoiceDownloadService.readQueueState(wrapper);
    final ProgressMessage neuralVoices = NeuralVoiceDownloadService.readStatus(wrapper);
    final DownloadProgress miniApps = MiniAppContentDownloadService.readQueueStatus(wrapper);
    // Example: saved active at 40%, neural voices at 80% and mini-apps at 60% give (40+80+60)/3 =
    // 60, with integer division truncating. With nothing active, the saved percent is returned as
    // it is.
    int percentSum = activeCount != 0 ? savedPercent : 0;
    if (localVoices.c) {
      percentSum += localVoices.b;
      activeCount++;
    }
    if (neuralVoices.active) {
      percentSum += neuralVoices.percent;
      activeCount++;
    }
    if (miniApps.enabled) {
      percentSum += miniApps.percent;
      activeCount++;
    }
    final boolean active = activeCount > 0;
    final int percent = active ? percentSum / activeCount : savedPercent;
    // Completed and total come only from this service's saved counts, not from the other services.
    return new DownloadProgress(
        active,
        progressStore.getInt("completed", 0),
        progressStore.getInt("total", 0),
        percent,
        0);
  }

  @Override
  public final IBinder onBind(final Intent bindIntent) {
    return null;
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    final NotificationChannel channel =
        new NotificationChannel(
            CHANNEL_ID, "Complete offline set", NotificationManager.IMPORTANCE_LOW);
    channel.setDescription("Translation, voice, and mini-app downloads");
    final NotificationManager manager = getSystemService(NotificationManager.class);
    if (manager != null) manager.createNotificationChannel(channel);
    final BackendClient callbacks = new BackendClient(this, 6);
    translationDownloader = new ModelManager(this, callbacks);
    translationManager = new TranslationManager(this, callbacks);
    // Warm-up callbacks from translationManager are routed back to this service through this
    // dispatcher.
    translationManager.listener = new CallbackDispatcher(this, 2);
  }

  @Override
  public final int onStartCommand(final Intent startIntent, final int flags, final int startId) {
    // The data sync type is used on API 34 and later; earlier versions pass 0.
    final int foregroundServiceType =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            : 0;
    // This runs on every start command, before the started guard, and shows the percent that
    // readProgress currently reports.
    ih.a(
        this,
        NOTIFICATION_ID,
        buildNotification(
            "Preparing the complete offline set", readProgress(this).percent, true),
        foregroundServiceType);
    // A fresh instance after a redelivered restart has started false again and repeats the whole
    // setup.
    if (started) return START_REDELIVER_INTENT;
    started = true;
    // Defaults to false when the intent is null or the extra is missing, and is stored as
    // translation_mobile_data.
    final boolean allowMetered =
        startIntent != null && startIntent.getBooleanExtra("allowMetered", false);
    final Context context = getApplicationContext();
    final SharedPreferences configStore =
        context.getSharedPreferences("dw_config", MODE_PRIVATE);
    context.getApplicationContext()
        .getSharedPreferences("dw_config", MODE_PRIVATE);
    // Migrates only when v2 is absent. A v1 value is normalized; otherwise an experimental flag
    // that is present and false gives "best", and anything else gives "automatic". A "premium"
    // result is stored as "automatic".
    if (!configStore.contains("translation_engine_mode_v2")) {
      final String migrated =
          configStore.contains("translation_engine_mode_v1")
              ? CommunicatorUtils.normalizeTranslationMode(
                  configStore.getString("translation_engine_mode_v1", ""))
              : configStore.contains("premium_translation_experimental_v1")
                  && !configStore.getBoolean("premium_translation_experimental_v1", false)
                  ? "best"
                  : "automatic";
      final String odysseyInteractionStyle =
          "premium".equals(migrated)
              ? "automatic"
              : migrated;
      configStore.edit()
          .putString("translation_engine_mode_v2", odysseyInteractionStyle)
          .apply();
    }
    configStore.edit()
        .putBoolean("translation_mobile_data", allowMetered)
        .apply();
    // Every voice id is enqueued whether installed or not, along with the metered flag.
    final ArrayList<String> voiceIds = new ArrayList<>();
    for (final ModelPack voice : (List<ModelPack>) BackupTask.VOICES) {
      voiceIds.add(voice.id);
    }
    LocalVoiceDownloadService.enqueue(this, voiceIds, allowMetered);
    // The language comes from the trimmed translation_language when that language is supported;
    // otherwise it stays English. " French " becomes "French" if supported, and a blank value
    // stays English.
    String neuralVoiceLanguage = "English";
    final String translationLanguage =
        configStore.getString("translation_language", "English");
    if (VoiceModelDownloader.isSupportedLanguage(
        translationLanguage != null && !translationLanguage.trim().isEmpty()
            ? translationLanguage.trim()
            : "English")) {
      final String configuredVoiceLanguage =
          configStore.getString("translation_language", "English");
      if (configuredVoiceLanguage != null && !configuredVoiceLanguage.trim().isEmpty()) {
        neuralVoiceLanguage = configuredVoiceLanguage.trim();
      }
    }
    NeuralVoiceDownloadService.requestDownload(this, neuralVoiceLanguage, allowMetered);
    final Intent miniAppIntent = new Intent(getApplicationContext(), MiniAppContentDownloadService.class)
            .setAction("com.dw.communication.DOWNLOAD_ALL_MINIAPP_CONTENT");
    // If the mini-app service cannot be started, the failure is ignored so the translation work
    // still proceeds.
    try {
      getApplicationContext().startForegroundService(miniAppIntent);
    } catch (final RuntimeException ignored) {
    }
    for (final ModelSpec model : (List<ModelSpec>) ModelManager.ALL_MODELS) {
      if (!translationDownloader.isInstalled(model)) pendingTranslations.addLast(model);
    }
    // A language is queued only when its checksum is non-empty, and its version value is what gets
    // queued.
    for (final ReleaseInfo language : (List<ReleaseInfo>) LanguageCatalog2.languages) {
      final String modelPath = language.checksum;
      if (modelPath != null && !modelPath.isEmpty()) pendingLanguages.addLast(language.version);
    }
    // Example: 3 missing models and 5 languages give a total of 8. With nothing queued, 100 is
    // saved at once and the first processNext call finishes the service.
    totalCount = (pendingLanguages.size()) + (pendingTranslations.size());
    saveProgress(totalCount == 0 ? 100 : 0, true);
    processNext();
    return START_REDELIVER_INTENT;
  }

  public final void processNext() {
    if (finished) return;
    ModelSpec nextModel;
    nextModel = ((ModelSpec) pendingTranslations.pollFirst());
    if (nextModel != null) {
      translationDownloader.downloadModel(nextModel, new MultiHandler(this, 5));
      return;
    }
    // Languages start only after the model queue is empty and no warm-up is pending.
    if (finished || !(currentLanguage).isEmpty()) return;
    final String languageId =
        ((String) pendingLanguages.pollFirst());
    if (languageId == null) {
      final String message;
      // Failures take priority: a failedCount of 1 gives "1 item did not install". Next comes
      // whether any other download service is still active, then plain readiness.
      if (failedCount > 0) {
        message = "Complete offline set finished: " + failedCount + (failedCount == 1 ? " item" : " items") + " did not install";
      } else if (LocalVoiceDownloadService.readQueueState(this).c
          || NeuralVoiceDownloadService.readStatus(this).active
          || MiniAppContentDownloadService.readQueueStatus(this).enabled) {
        message = "Translation is ready. Voices and mini-apps continue in the background";
      } else {
        message = "Complete offline set is ready";
      }
      // The lock and the re-check let one caller alone save the final state.
      // STOP_FOREGROUND_DETACH keeps the final notification after the service leaves the
      // foreground.
      synchronized (this) {
        if (finished) return;
        finished = true;
        saveProgress(100, false);
        showNotification(message, 100, false);
        stopForeground(STOP_FOREGROUND_DETACH);
        stopSelf();
      }
      return;
    }
    currentLanguage = languageId;
    // The percent is capped at 99 while work remains, so 7 of 8 shows 87, and only the finish path
    // shows 100.
    final int percent = (totalCount) == 0 ? 0 :
        Math.min(
            99,
            (completedCount) * 100 / (totalCount));
    showNotification("Preparing " + languageId + " translation", percent, true);
    translationManager.handleWarmUpLanguage(languageId);
  }

  /**
   * A tap reopens the existing MainActivity instance through an immutable PendingIntent. Finished
   * notifications can be dismissed and cancel themselves when tapped.
   */
  public final Notification buildNotification(
      final String message, final int percent, final boolean ongoing) {
    final Intent open = new Intent(this, MainActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    final PendingIntent contentIntent =
        PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    final Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
    builder.setSmallIcon(R.drawable.ic_dw_download)
        .setContentTitle(ongoing ? "Preparing offline essentials" : "Offline essentials")
        .setContentText(message)
        .setContentIntent(contentIntent)
        .setOnlyAlertOnce(ongoing)
        .setOngoing(ongoing)
        .setAutoCancel(!ongoing)
        .setCategory(
            ongoing
                ? android.app.Notification.CATEGORY_PROGRESS
                : android.app.Notification.CATEGORY_STATUS);
    if (ongoing) {
      // A percent of 0 or below shows an indeterminate bar, and 45 shows 45 of 100.
      builder.setProgress(100, Math.max(0, percent), percent <= 0);
    }
    return builder.build();
  }

  public final void showNotification(
      final String message, final int percent, final boolean ongoing) {
    final NotificationManager manager = getSystemService(NotificationManager.class);
    if (manager != null) {
      manager.notify(NOTIFICATION_ID, buildNotification(message, percent, ongoing));
    }
  }

  /**
   * Writes the current counts together with the given percent and active flag, which readProgress
   * reads back.
   */
  public final void saveProgress(final int percent, final boolean active) {
    getSharedPreferences("eagle_complete_offline_set_v1", MODE_PRIVATE)
        .edit()
        .putBoolean("active", active)
        .putInt("completed", completedCount)
        .putInt("total", totalCount)
        .putInt("percent", percent)
        .apply();
  }

  @Override
  public final void onDestroy() {
    if (translationManager != null) translationManager.close();
    super.onDestroy();
  }
}
