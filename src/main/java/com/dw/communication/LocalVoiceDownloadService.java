/*
 * Runs a foreground queue that downloads voice packs one at a time and keeps that queue in shared
 * preferences, so it survives the service being recreated. Callers use enqueue to send trimmed,
 * de-duplicated pack IDs in an intent. onStartCommand merges them into pending, saves the state
 * and calls startNext, which pops IDs, skips unknown or installed packs and hands the first
 * remaining one to the BackupTask. The listener set in onCreate carries that pack's statuses back.
 * finish stops the service once the queue drains or a pause arrives. Other code reads the saved
 * queue through readQueueState without binding.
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
import android.os.IBinder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

public final class LocalVoiceDownloadService extends Service {
    /** Read by the tasks that drive this service before they act. */
    public static final int DEFAULT_STATE = 0;
    private static final int NOTIFICATION_ID = 42130;
    private static final String CHANNEL_ID = "eagle_language_voice_downloads";
    private static final String PREFS_NAME = "eagle_local_voice_download_queue";
    private static final String ACTION_ENQUEUE = "com.dw.communication.ENQUEUE_LOCAL_VOICES";
    private static final String ACTION_PAUSE = "com.dw.communication.PAUSE_LOCAL_VOICES";
    private static final String EXTRA_PACK_IDS = "packIds";
    private static final String EXTRA_ALLOW_METERED = "allowMetered";

    /**
     * In-memory first-in-first-out list of pack IDs still to download. startNext removes an ID
     * from here before making it current.
     */
    public final ArrayDeque<String> pending = new ArrayDeque<>();

    public BackupTask manager;
    /**
     * ID of the pack being downloaded; an empty string means no download is running.
     */
    public String current = "";
    public boolean allowMetered;
    /**
     * Set by finish. It makes finish act only once, and it stops startNext from launching new
     * downloads afterwards.
     */
    public boolean stopped;

    /**
     * Returns false without starting anything when no usable ID remains or the platform refuses
     * the foreground start; true only means the intent was handed over. Example: [" a", "a", null,
     * "b "] is sent as ["a", "b"], in the same order.
     */
    public static boolean enqueue(
            Context context,
            List<String> packIds,
            boolean allowMetered
    ) {
        if (packIds == null || packIds.isEmpty()) return false;
        ArrayList<String> ids = new ArrayList<>();
        for (String packId : packIds) {
            // IDs are trimmed before the duplicate check, so " a" and "a" count as one ID.
            if (packId != null && !packId.trim().isEmpty() && !ids.contains(packId.trim())) {
                ids.add(packId.trim());
            }
        }
        if (ids.isEmpty()) return false;
        Intent intent = new Intent(
                context.getApplicationContext(),
                LocalVoiceDownloadService.class
        );
        intent.setAction(ACTION_ENQUEUE);
        intent.putStringArrayListExtra(EXTRA_PACK_IDS, ids);
        intent.putExtra(EXTRA_ALLOW_METERED, allowMetered);
        try {
            // startForegroundService can throw a RuntimeException, for example when a start from
            // the background is not allowed; that case is reported as false.
            context.getApplicationContext().startForegroundService(intent);
            return true;
        } catch (RuntimeException error) {
            return false;
        }
    }

    /**
     * Builds a snapshot from saved preferences only, so it works while the service is not running.
     * The saved current ID is added to the set; because it is a LinkedHashSet, an ID already in
     * the saved queue keeps its place and is not listed twice.
     */
    public static androidx.fragment.app.a_2 readQueueState(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        java.util.LinkedHashSet<String> ids = parseQueue(
                prefs.getString("queue", "[]")
        );
        String current = prefs.getString("current", "");
        if (current != null && !current.isEmpty()) ids.add(current);
        return new androidx.fragment.app.a_2(
                prefs.getBoolean("active", false),
                current,
                prefs.getInt("percent", 0),
                ids
        );
    }

    /**
     * Does not throw. A null input is read as [], malformed JSON gives an empty set, blank entries
     * are dropped and repeats collapse. Example: ["a", " ", "a", "b"] gives {a, b}.
     */
    public static java.util.LinkedHashSet<String> parseQueue(String json) {
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        try {
            JSONArray raw = new JSONArray(json == null ? "[]" : json);
            for (int index = 0; index < raw.length(); index++) {
                String id = raw.optString(index, "").trim();
                if (!id.isEmpty()) ids.add(id);
            }
        } catch (Exception ignored) {
        }
        return ids;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notifications = getSystemService(
                NotificationManager.class
        );
        if (notifications != null) {
            // Creating a channel that already exists only updates its name and description, so
            // repeating this on each create does no harm.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Language voice downloads",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Queued, resumable translation voice downloads.");
            notifications.createNotificationChannel(channel);
        }
        manager = new BackupTask(this);
        // Each status of the current pack is saved and shown; once it has ended, the next queued pack starts (CallbackDispatcher).
        manager.setListener(new CallbackDispatcher(this, 6));
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME,
                MODE_PRIVATE
        );
        // Restores the persisted queue. The pack that was downloading when the service last
        // stopped goes to the front so it resumes first.
        java.util.LinkedHashSet<String> saved = parseQueue(prefs.getString("queue", "[]"));
        pending.addAll(saved);
        String active = prefs.getString("current", "");
        if (active != null && !active.isEmpty() && !pending.contains(active)) {
            pending.addFirst(active);
        }
        // No download runs yet, so current is cleared; startNext takes the restored ID back out of
        // pending.
        current = "";
        // The metered choice persists, so a restored queue follows the last caller's setting until
        // a new intent changes it.
        allowMetered = prefs.getBoolean("allowMetered", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.google.android.gms.internal.mlkit_genai_proofreading.ih.a(
                this,
                NOTIFICATION_ID,
                buildNotification("Preparing voice downloads", readQueueState(this).b, true),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                        ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                        : 0
        );
        // A null intent is handled as an enqueue with no new IDs, so the restored queue simply
        // resumes.
        String action = intent == null ? ACTION_ENQUEUE : intent.getAction();
        if (ACTION_PAUSE.equals(action)) {
            // Emptying pending first means finish saves a queue that holds only the current pack,
            // if any, and no further pack is started.
            pending.clear();
            if (manager != null) manager.pauseDownload();
            finish("Voice downloads paused");
            return START_NOT_STICKY;
        }
        if (intent != null) {
            // When the extra is missing, the previous setting is kept rather than reset to false.
            allowMetered = intent.getBooleanExtra(EXTRA_ALLOW_METERED, allowMetered);
            ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_PACK_IDS);
            if (ids != null) {
                for (String id : ids) {
                    ModelPack pack = manager == null
                            ? null
                            : BackupTask.findVoice(id);
                    // Three kinds of ID are skipped: IDs with no known pack, packs already
                    // installed, and the pack downloading now. If manager is null, pack is null
                    // here, so the isInstalled call is not reached.
                    if (pack == null || manager.isInstalled(pack) || id.equals(current)) continue;
                    if (!pending.contains(id)) pending.addLast(id);
                }
            }
        }
        // The merged queue is saved as active before startNext runs, so readers see the new IDs
        // even if the queue finishes at once.
        saveState(readQueueState(this).b, true);
        startNext();
        // START_REDELIVER_INTENT asks the system to recreate the service with the last intent if
        // its process is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns at once while stopped or while the manager is busy, so calls from onStartCommand and
     * the listener do not start a second pack. Each pass pops one ID. A pack whose startDownload
     * leaves the manager not busy is treated as ended, and the loop moves on. An empty queue
     * finishes the service.
     */
    public void startNext() {
        if (stopped || manager == null || manager.busy) return;
        while (!pending.isEmpty()) {
            String id = pending.removeFirst();
            ModelPack pack = BackupTask.findVoice(id);
            if (pack == null || manager.isInstalled(pack)) continue;
            current = id;
            // State is saved with current set before the download starts, so a restart restores
            // this pack at the front of the queue.
            saveState(manager.buildStatus(pack).priority, true);
            showNotification(pack.repository + " voice", manager.buildStatus(pack).priority, true);
            manager.startDownload(pack, allowMetered);
            if (manager.busy) return;
            current = "";
        }
        current = "";
        finish("Selected voices are ready");
    }

    /**
     * Guarded by stopped, so only the first call saves, posts and stops. The foreground
     * notification is detached rather than removed, then replaced under the same ID by a final,
     * non-ongoing one at 100% with the given message.
     */
    public void finish(String message) {
        if (stopped) return;
        stopped = true;
        saveState(readQueueState(this).b, false);
        stopForeground(STOP_FOREGROUND_DETACH);
        showNotification(message, 100, false);
        stopSelf();
    }

    /**
     * Writes current first and then pending in order, without repeating current, which is the
     * order onCreate restores. Percent is clamped to 0..100; for example, 130 is saved as 100 and
     * -5 as 0.
     */
    public void saveState(int percent, boolean active) {
        JSONArray ids = new JSONArray();
        if (current != null && !current.isEmpty()) {
            ids.put(current);
        }
        for (String id : pending) {
            if (!id.equals(current)) {
                ids.put(id);
            }
        }
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putBoolean("active", active)
                .putString("current", current == null ? "" : current)
                .putString("queue", ids.toString())
                .putInt("percent", Math.max(0, Math.min(100, percent)))
                .putBoolean("allowMetered", allowMetered)
                .apply();
    }

    public void showNotification(String message, int percent, boolean onGoing) {
        NotificationManager notifications = getSystemService(NotificationManager.class);
        if (notifications != null) {
            notifications.notify(
                    NOTIFICATION_ID,
                    buildNotification(message, percent, onGoing)
            );
        }
    }

    /**
     * Ongoing notifications show a progress bar, indeterminate at 0 or below, and a Pause all
     * action that sends ACTION_PAUSE back to this service. Finished notifications have neither and
     * are dismissed when tapped.
     */
    public Notification buildNotification(String message, int percent, boolean onGoing) {
        PendingIntent open = PendingIntent.getActivity(
                this,
                42130,
                new Intent(this, MainActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                ),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dw_speaker)
                .setContentTitle(onGoing ? "Downloading translation voices" : "Translation voices")
                .setContentText(message)
                .setContentIntent(open)
                .setOnlyAlertOnce(onGoing)
                .setAutoCancel(!onGoing)
                .setOngoing(onGoing)
                .setCategory(
                        onGoing
                                ? Notification.CATEGORY_PROGRESS
                                : Notification.CATEGORY_STATUS
                );
        if (onGoing) {
            builder.setProgress(100, Math.max(0, Math.min(100, percent)), percent <= 0);
            PendingIntent pause = PendingIntent.getService(
                    this,
                    42131,
                    new Intent(this, LocalVoiceDownloadService.class).setAction(ACTION_PAUSE),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            builder.addAction(
                    new Notification.Action.Builder(
                            R.drawable.ic_dw_pause,
                            "Pause all",
                            pause
                    ).build()
            );
        }
        return builder.build();
    }

    /**
     * Closes the manager. Unless finish already saved the state, it marks the saved queue
     * inactive, so readers do not see an active queue with no service behind it.
     */
    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
        if (!stopped) saveState(readQueueState(this).b, false);
        super.onDestroy();
    }
}
