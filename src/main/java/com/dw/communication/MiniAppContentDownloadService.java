/*
 * Downloads queued mini-app content jobs in a foreground service and records progress counters in
 * shared preferences. Each start posts a notification. When pending is empty, it also schedules a
 * ServiceTaskRunnable on a single-thread executor. Each processNext call takes one job and hands
 * it, with a SecureStore built for that job, to a task on the ContentPackManager's pool. When
 * pending is drained, finish saves the final state and stops. readQueueStatus lets other code read
 * the saved counters without the service.
 */
package com.dw.communication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MiniAppContentDownloadService extends Service {
    private static final int NOTIFICATION_ID = 42140;
    private static final String CHANNEL_ID = "eagle_miniapp_downloads";
    public static final int DEFAULT_STATE = 0;
    private static final String PREFS_NAME = "eagle_miniapp_pack_queue_v1";

    /**
     * Jobs not yet handed to the downloader; processNext polls them under the service lock.
     */
    public final ArrayDeque<JsonEnvelope> pending = new ArrayDeque<>();
    /**
     * A single worker thread, so tasks submitted here run in order and do not overlap.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(8));
    public ContentPackManager downloader;
    /**
     * Counters written by saveState. In the code shown, failed only decides which closing message
     * finish uses.
     */
    public int completed;
    public int failed;
    public int total;
    public boolean stopped;

    /**
     * Reads saved values only, so it works while the service is stopped. Counters default to 0 and
     * active to false.
     */
    public static DownloadProgress readQueueStatus(ContextWrapper context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return new DownloadProgress(
                prefs.getBoolean("active", false),
                prefs.getInt("completed", 0),
                prefs.getInt("total", 0),
                prefs.getInt("percent", 0),
                2
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Mini-app downloads",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Verified mini-app content downloads");
        NotificationManager notifications = getSystemService(NotificationManager.class);
        if (notifications != null) notifications.createNotificationChannel(channel);
        downloader = new ContentPackManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.google.android.gms.internal.mlkit_genai_proofreading.ih.a(
                this,
                NOTIFICATION_ID,
                buildNotification(
                        "Checking mini-app content",
                        readQueueStatus(this).percent,
                        true
                ),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                        ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                        : 0
        );
        // When jobs are already queued, no new runnable is scheduled and the start is only
        // acknowledged with the notification.
        if (!pending.isEmpty()) return START_REDELIVER_INTENT;
        executor.execute(new ServiceTaskRunnable(this, 22));
        return START_REDELIVER_INTENT;
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    /**
     * Synchronized with finish and with the stop flag set in onDestroy, so stopped and pending are
     * read together. An empty queue ends the service, with a message chosen by whether any job
     * failed. Otherwise the job runs on the downloader's pool rather than on this service's
     * executor.
     */
    public synchronized void processNext() {
        if (stopped) return;
        JsonEnvelope job = pending.pollFirst();
        if (job == null) {
            finish(failed == 0
                    ? "Mini-app content is ready"
                    : "Some mini-app content can be retried later");
            return;
        }
        showNotification("Preparing " + job.key, 0, true);
        ((ExecutorService) downloader.pool).execute(new BackgroundTaskRunner(
                downloader,
                job.payload,
                job.label,
                new SecureStore(this, job),
                25
        ));
    }

    /**
     * Saves 100% as inactive and replaces the ongoing notification with the final message. It then
     * detaches the notification from the foreground and stops the service.
     */
    public synchronized void finish(String message) {
        if (stopped) return;
        saveState(100, false);
        showNotification(message, 100, false);
        stopForeground(STOP_FOREGROUND_DETACH);
        stopSelf();
    }

    /**
     * The percent is stored as given, with no clamping.
     */
    public void saveState(int percent, boolean active) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean("active", active)
                .putInt("completed", completed)
                .putInt("total", total)
                .putInt("percent", percent)
                .apply();
    }

    public void showNotification(String message, int percent, boolean active) {
        NotificationManager notifications = getSystemService(NotificationManager.class);
        if (notifications != null) {
            notifications.notify(
                    NOTIFICATION_ID,
                    buildNotification(message, percent, active)
            );
        }
    }

    public Notification buildNotification(String message, int percent, boolean active) {
        PendingIntent open = PendingIntent.getActivity(
                this,
                42140,
                new Intent(this, MainActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                ),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dw_download)
                .setContentTitle(
                        active
                                ? "Downloading mini-app content"
                                : "Mini-app content"
                )
                .setContentText(message)
                .setContentIntent(open)
                .setOnlyAlertOnce(active)
                .setAutoCancel(!active)
                .setOngoing(active)
                .setCategory(
                        active
                                ? Notification.CATEGORY_PROGRESS
                                : Notification.CATEGORY_STATUS
                );
        if (active) {
            // Only the lower bound is clamped here; a percent of 0 or below shows an indeterminate
            // bar.
            builder.setProgress(100, Math.max(0, percent), percent <= 0);
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        // Setting stopped under the lock makes any later processNext return at once. shutdownNow
        // then interrupts the running task and drops queued ones.
        synchronized (this) {
            stopped = true;
        }
        executor.shutdownNow();
        if (downloader != null) downloader.close();
        super.onDestroy();
    }
}
