/*
 * Downloads one on-device voice model in a foreground service and mirrors its progress into shared
 * preferences and a notification. The static entry points check language support, installation,
 * memory and metered network, then start the service with an allow-metered flag. They return an
 * int code: 1 already installed, 2 start requested, 3 blocked on a metered network, 4 unsupported
 * or low memory, 5 start failed. onStartCommand starts the VoiceModelDownloader, whose listener
 * reports each status. finish runs once to save the final state, post a closing notification and
 * stop. readStatus lets other code read progress without binding.
 */
package com.dw.communication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import compat.PermissionCompat;

public final class NeuralVoiceDownloadService extends Service {
    private static final String ACTION_START =
            "com.dw.communication.DOWNLOAD_NATURAL_VOICE";
    private static final String ACTION_PAUSE =
            "com.dw.communication.PAUSE_NATURAL_VOICE";
    private static final String EXTRA_ALLOW_METERED = "allowMetered";
    private static final String EXTRA_LANGUAGE = "language";
    private static final String PREFS_NAME = "eagle_neural_voice_download";

    private static final String CHANNEL_ID = "eagle_neural_voice_downloads";
    private static final int NOTIFICATION_ID = 42120;
    private static final int GUIDE_NOTIFICATION_ID = 42121;

    /**
     * Main-thread handler, used only to post and cancel timeoutTask.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public VoiceModelDownloader manager;
    /**
     * Set once onStartCommand begins a download. While it is false, a status that is neither
     * cancellable nor visible ends the service as paused.
     */
    public boolean started;
    /**
     * Makes finish run once and stops the listener from updating anything after that.
     */
    public boolean finished;
    /**
     * Starts at -1, so the first status with a percent of 0 or more is always saved and shown.
     */
    public int lastPercent = -1;
    public long startTime;
    /**
     * Delayed task posted 900 ms after each start. It is kept so it can be cancelled before a new
     * one is posted, and in finish and onDestroy.
     */
    public ServiceTaskRunnable timeoutTask;

    /**
     * Runs the checks in order and closes the checker in finally on every path. The caller's
     * allowMetered decides the metered case: on a metered network with allowMetered false, it
     * returns 3 without starting anything.
     */
    public static int requestDownload(
            Context context,
            String language,
            boolean allowMetered
    ) {
        if (!VoiceModelDownloader.isSupportedLanguage(language)) return 4;
        Context appContext = context.getApplicationContext();
        VoiceModelDownloader checker = new VoiceModelDownloader(appContext);
        try {
            if (checker.isModelInstalled()) return 1;
            if (!checker.hasEnoughMemory()) return 4;
            if (checker.isMeteredNetwork() && !allowMetered) return 3;
            return startDownloadService(appContext, language, allowMetered);
        } finally {
            checker.close();
        }
    }

    /**
     * Works like requestDownload, but the metered permission comes from the saved
     * translation_mobile_data setting. When blocked on a metered network, it posts the guide
     * notification (at most once a day) before returning 3.
     */
    public static int downloadIfPossible(Context context, String language) {
        if (!VoiceModelDownloader.isSupportedLanguage(language)) return 4;
        Context appContext = context.getApplicationContext();
        VoiceModelDownloader checker = new VoiceModelDownloader(appContext);
        try {
            if (checker.isModelInstalled()) return 1;
            if (!checker.hasEnoughMemory()) return 4;
            Context settingsContext = appContext.getApplicationContext();
            SharedPreferences settings = settingsContext.getSharedPreferences("dw_config", MODE_PRIVATE);
            settingsContext.getApplicationContext().getSharedPreferences("dw_config", MODE_PRIVATE);
            String fallbackMode = "automatic";
            // Migrates the older translation engine settings once.
            if (!settings.contains("translation_engine_mode_v2")) {
                String mode;
                // Mode precedence: a saved v1 mode wins. Otherwise,
                // premium_translation_experimental_v1 stored as false gives best, and anything
                // else gives automatic. A resulting premium is written as automatic. Example: no
                // v1 key and the experimental flag stored as false, so v2 becomes best.
                if (settings.contains("translation_engine_mode_v1")) {
                    mode = CommunicatorUtils.normalizeTranslationMode(
                            settings.getString("translation_engine_mode_v1", "")
                    );
                } else if (settings.contains("premium_translation_experimental_v1")
                        && !settings.getBoolean("premium_translation_experimental_v1", false)) {
                    mode = "best";
                } else {
                    mode = "automatic";
                }
                String migrated = !"premium".equals(mode) ? mode : fallbackMode;
                settings.edit().putString("translation_engine_mode_v2", migrated).apply();
            }
            // The same saved choice is what the service receives as allowMetered.
            boolean translationMobileData = settings.getBoolean("translation_mobile_data", false);
            if (checker.isMeteredNetwork() && !translationMobileData) {
                showGuideNotification(appContext);
                return 3;
            }
            return startDownloadService(
                    appContext,
                    language,
                    translationMobileData
            );
        } finally {
            checker.close();
        }
    }

    /**
     * Sends ACTION_PAUSE with a plain startService, not a foreground start. A refusal is logged
     * and otherwise ignored.
     */
    public static void requestPause(Context context) {
        Intent intent = new Intent(
                context.getApplicationContext(),
                NeuralVoiceDownloadService.class
        );
        intent.setAction(ACTION_PAUSE);
        try {
            context.getApplicationContext().startService(intent);
        } catch (RuntimeException error) {
            Log.w("EagleVoiceDownload", "Could not pause the natural voice download", error);
        }
    }

    /**
     * active is reported only if the flag is set and the last save is under 15 minutes old, so a
     * flag left active by a killed process later reads as inactive. Example: saved active 20
     * minutes ago gives active false.
     */
    public static ProgressMessage readStatus(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean active = prefs.getBoolean("active", false)
                && System.currentTimeMillis() - prefs.getLong("updatedAt", 0L) < 15 * 60 * 1000L;
        int percent = prefs.getInt("percent", 0);
        String message = prefs.getString("message", "");
        return new ProgressMessage(message, percent, active);
    }

    /**
     * Throttled to once per 24 hours by lastGuide. lastGuide is written before the permission
     * check, so a denied permission still uses up that day's slot. The channel is created here
     * too, because this static path can run without the service being created.
     */
    public static void showGuideNotification(Context context) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME,
                MODE_PRIVATE
        );
        if (now - prefs.getLong("lastGuide", 0L) < 24 * 60 * 60 * 1000L) return;
        prefs.edit().putLong("lastGuide", now).apply();
        NotificationManager notifications = context.getSystemService(
                NotificationManager.class
        );
        if (notifications != null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Neural voice downloads",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Resumable on-device voice model downloads.");
            notifications.createNotificationChannel(channel);
        }
        // On API 33 and later, nothing is posted without the POST_NOTIFICATIONS permission.
        if (Build.VERSION.SDK_INT >= 33 &&
                PermissionCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notifications = context.getSystemService(NotificationManager.class);
        if (notifications == null) return;
        notifications.notify(
                GUIDE_NOTIFICATION_ID,
                new Notification.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_dw_speaker)
                        .setContentTitle("Natural voice available")
                        .setContentText(
                                "139 MB. Connect to Wi-Fi, or allow mobile data in Translation Voice."
                        )
                        .setContentIntent(createActivityIntent(
                                context,
                                GUIDE_NOTIFICATION_ID
                        ))
                        .setAutoCancel(true)
                        .setCategory(Notification.CATEGORY_RECOMMENDATION)
                        .build()
        );
    }

    /**
     * Returns 2 once the intent is handed to startForegroundService, and 5 if the platform throws.
     * A null language is sent as an empty string.
     */
    public static int startDownloadService(
            Context context,
            String language,
            boolean allowMetered
    ) {
        Intent intent = new Intent(context, NeuralVoiceDownloadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_ALLOW_METERED, allowMetered);
        intent.putExtra(EXTRA_LANGUAGE, language == null ? "" : language);
        try {
            context.startForegroundService(intent);
            return 2;
        } catch (RuntimeException error) {
            Log.e("EagleVoiceDownload", "Could not start the natural voice download", error);
            return 5;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notifications = getSystemService(NotificationManager.class);
        if (notifications != null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Neural voice downloads",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Resumable on-device voice model downloads.");
            notifications.createNotificationChannel(channel);
        }

        manager = new VoiceModelDownloader(this);
        // Runs for each status from the manager. It saves and shows only when the percent changes,
        // so repeated statuses at the same percent cause no writes. A cancellable status ends the
        // service as ready. Otherwise, before any start, a status that is not visible ends it as
        // paused.
        manager.setListener(status -> {
            if (finished) return;
            int percent = status.percent;
            if (percent != lastPercent) {
                lastPercent = percent;
                saveStatus(status.message, percent, true);
                showNotification(status.message, percent, true);
            }
            if (status.cancellable) finish("Natural voice is ready", true);
            else if (!status.visible && !started) {
                finish("Paused - progress saved", false);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first notification reuses the last saved message and percent, so a recreated service
        // shows where it left off.
        ProgressMessage status = readStatus(this);
        String message = (String) status.message;
        com.google.android.gms.internal.mlkit_genai_proofreading.ih.a(
                this,
                NOTIFICATION_ID,
                buildNotification(
                        message.isEmpty() ? "Preparing natural voice" : message,
                        status.percent,
                        true
                ),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                        ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                        : 0
        );
        // A null intent is handled as a start request, with allowMetered false because there are
        // no extras.
        String action = intent == null ? ACTION_START : intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            if (manager != null) manager.pauseDownload();
            finish("Paused - progress saved", false);
            return START_NOT_STICKY;
        }
        // manager is null only after onDestroy has closed it.
        if (manager == null) {
            finish("Natural voice download is unavailable", false);
            return START_NOT_STICKY;
        }
        // When the model is already installed, the service ends as ready at 100% without
        // downloading.
        if (manager.isModelInstalled()) {
            finish("Natural voice is ready", true);
            return START_NOT_STICKY;
        }
        boolean allowMetered = intent != null &&
                intent.getBooleanExtra(EXTRA_ALLOW_METERED, false);
        // started is set before startDownload, so the listener does not read statuses from that
        // call as a pause before the start.
        started = true;
        saveStatus(
                "Starting natural voice download",
                manager.currentState().percent,
                true
        );
        manager.startDownload(allowMetered);
        // Any earlier timeout is replaced, so only one is pending when an intent is delivered
        // again.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        timeoutTask = new ServiceTaskRunnable(this, 24);
        handler.postDelayed(timeoutTask, 900L);
        return START_REDELIVER_INTENT;
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    /**
     * Guarded by finished, so it runs once. It cancels the timeout and saves the message as
     * inactive. The percent saved is 100 when ready, or else the manager's current percent,
     * falling back to the last saved one. It then detaches the foreground notification, posts a
     * final tappable one in its place and stops the service.
     */
    public void finish(String message, boolean ready) {
        if (finished) return;
        finished = true;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        int percent = ready ? 100 : (
                manager == null
                        ? readStatus(this).percent
                        : manager.currentState().percent
        );
        saveStatus(message, percent, false);
        stopForeground(STOP_FOREGROUND_DETACH);
        NotificationManager notifications = getSystemService(NotificationManager.class);
        if (notifications != null) {
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_dw_speaker)
                    .setContentTitle(ready ? "Natural voice ready" : "Natural voice paused")
                    .setContentText(message)
                    .setContentIntent(createActivityIntent(this, NOTIFICATION_ID))
                    .setCategory(Notification.CATEGORY_STATUS)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    .setProgress(100, Math.max(0, Math.min(100, percent)), false);
            notifications.notify(NOTIFICATION_ID, builder.build());
        }
        stopSelf();
    }

    /**
     * readStatus uses updatedAt to treat old active flags as stale. The percent is clamped to
     * 0..100, and a null message is stored as empty.
     */
    public void saveStatus(String message, int percent, boolean active) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putBoolean("active", active)
                .putInt("percent", Math.max(0, Math.min(100, percent)))
                .putString("message", message == null ? "" : message)
                .putLong("updatedAt", System.currentTimeMillis())
                .apply();
    }

    private void showNotification(String message, int percent, boolean active) {
        NotificationManager notifications = getSystemService(NotificationManager.class);
        if (notifications != null) {
            notifications.notify(
                    NOTIFICATION_ID,
                    buildNotification(message, percent, active)
            );
        }
    }

    /**
     * Ongoing builds show a progress bar, indeterminate at 0 or below, and a Pause action that
     * delivers ACTION_PAUSE to this service. setOnlyAlertOnce keeps updates to the same
     * notification from alerting again.
     */
    public Notification buildNotification(String message, int percent, boolean active) {
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dw_speaker)
                .setContentTitle("Natural neural voice")
                .setContentText(
                        message == null || message.trim().isEmpty()
                                ? "Preparing download"
                                : message
                )
                .setContentIntent(createActivityIntent(this, 42120))
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setOngoing(active)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        if (active) {
            builder.setProgress(100, Math.max(0, Math.min(100, percent)), percent <= 0);
            PendingIntent pause = PendingIntent.getService(
                    this,
                    42121,
                    new Intent(this, NeuralVoiceDownloadService.class)
                            .setAction(ACTION_PAUSE),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            builder.addAction(
                    new Notification.Action.Builder(
                            R.drawable.ic_dw_pause,
                            "Pause",
                            pause
                    ).build()
            );
        }
        return builder.build();
    }

    /**
     * The request code keeps PendingIntents for the same activity intent apart, as with the guide
     * and progress notifications here.
     */
    public static PendingIntent createActivityIntent(Context context, int requestCode) {
        return PendingIntent.getActivity(
                context,
                requestCode,
                new Intent(context, MainActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                ),
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Cancels the timeout and closes the manager. If finish never ran, it saves the last percent
     * as paused and inactive, so readers do not see a running download.
     */
    @Override
    public void onDestroy() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (manager != null) {
            manager.close();
            manager = null;
        }
        if (!finished) {
            saveStatus(
                    "Paused - progress saved",
                    readStatus(this).percent,
                    false
            );
        }
        super.onDestroy();
    }
}
