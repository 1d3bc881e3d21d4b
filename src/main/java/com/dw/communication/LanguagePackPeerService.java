/*
 * Runs a foreground service that lists the verified model files this device holds for sharing with
 * peer devices. onCreate builds the stores for language packs, translation models and voices, the
 * persistent device id, the peer server object and the notification channel. Each onStartCommand
 * sets the stored enabled flag, shows an ongoing notification counting installed items, and starts
 * the source thread only once. buildResourceManifest combines the three kinds of installed
 * resources into one JSON document with per-file name, size and SHA-256 entries. setEnabled is the
 * static switch that stores the flag and then starts or stops the service.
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
import android.os.Build;
import android.os.IBinder;

import app.bridge.MultiHandler;
import app.remote.BackendClient;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LanguagePackPeerService extends Service {

    /**
     * One preferences file holds both the enabled flag and the device id.
     */
    private static final String PREFS = "dw_language_pack_peer";
    private static final String PREF_ENABLED = "enabled";
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String CHANNEL_ID = "dw_language_packs";
    private static final int NOTIFICATION_ID = 8143;

    /**
     * Fixed pool of three threads; onDestroy stops it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final ConcurrentHashMap.KeySetView sessions = ConcurrentHashMap.newKeySet();
    public LanguagePackManager packStore;
    public ModelManager translator;
    public BackupTask voiceStore;
    public MultiHandler peerServer;
    public AccountStore backupSource;
    public String deviceId;
    public Thread sourceThread;
    /**
     * Guards against a second source thread. It is set under the service monitor in onStartCommand
     * and cleared in onDestroy, and volatile so other threads see the change.
     */
    public volatile boolean running;

    @Override public void onCreate() {
        super.onCreate();
        packStore = new LanguagePackManager(this);
        translator = new ModelManager(this, new BackendClient(this, 6));
        voiceStore = new BackupTask(this);
        // The device id is read, or created if invalid, once per service instance.
        deviceId = getDeviceId(this);
        peerServer = new MultiHandler(this);
        backupSource = new AccountStore(this);
        // Low importance keeps the ongoing notification quiet; creating a channel that already
        // exists again is allowed by the platform.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Internet model backup", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Shares verified translation and voice models with signed-in Eagle devices.");
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start sets the stored flag to true, including a restart after the system kills the
        // sticky service.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(PREF_ENABLED, true).apply();
        // Immutable pending intent that opens MainActivity when the notification is tapped.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The count adds language packs, installed translation models and installed voices. For
        // example, 2 packs, 1 model and 3 voices read "6 verified items", and a total of exactly 1
        // uses the singular.
        int installedPacks = packStore == null ? 0 : packStore.listPacks().size();
        if (translator != null) {
            for (ModelSpec model : ModelManager.ALL_MODELS) {
                if (translator.isInstalled(model)) {
                    installedPacks++;
                }
            }
        }
        if (voiceStore != null) {
            installedPacks += voiceStore.countInstalledVoices();
        }
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dw_translate)
                .setContentTitle("Internet model backup")
                .setContentText(installedPacks + (installedPacks == 1 ? " verified item" : " verified items")
                        + " ready for encrypted P2P transfer")
                .setContentIntent(open)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Called on every start command, so the count shown is refreshed each time.
        startForeground(NOTIFICATION_ID, notification);
        // Synchronized so two quick start commands cannot both see running false and each create a
        // thread.
        synchronized (this) {
            if (!running) {
                running = true;
                sourceThread = new Thread(new ServiceTaskRunnable(this, 12), "eagle-model-internet-source");
                sourceThread.start();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Binding is not offered; returning null means only started-service use works.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onDestroy() {
        // The flag is cleared before the thread is interrupted, and shutdownNow then interrupts
        // any pool tasks that are running.
        running = false;
        if (sourceThread != null) {
            sourceThread.interrupt();
        }
        executor.shutdownNow();
if (voiceStore != null) voiceStore.close();
        super.onDestroy();
    }

    /** Builds the manifest of installed packs, translation models and voices this device can share. */
    public JSONObject buildResourceManifest() {
        JSONObject manifest = new JSONObject();
        JSONArray resources = new JSONArray();
        // Each language pack lists its own fields plus a single pack.dwpack file entry.
        for (LanguagePack pack : packStore.listPacks()) {
            JSONObject m = pack.metadata;
            String sha256 = pack.sha256;
            long size = pack.size;
            JSONObject item = new JSONObject();
            try {
                item.put("id", pack.id);
                item.put("version", pack.version);
                item.put("name", pack.name);
                item.put("description", pack.description);
                item.put("type", pack.type);
                item.put("engine", pack.engine);
                item.put("license", pack.license);
                item.put("sourceLanguages", pack.sourceLanguages);
                item.put("targetLanguages", pack.targetLanguages);
                item.put("size", size);
                item.put("sha256", sha256);
                // Optional metadata keys are copied only when the pack has them.
                String[] identityKeys = {
                        "runtime", "modelFamily", "quantization",
                        "minimumRamMb", "recommendedRamMb", "maxContextTokens",
                        "accelerators", "commercialUse", "requiresBenchmark",
                        "sourceModelBytes", "measurement", "component",
                        "modalities", "deviceGate", "backendPreferences",
                        "licenseFiles", "artifactHosting"};
                // opt copies each value as stored, so nested objects and arrays keep their JSON
                // type.
                for (String key : identityKeys) {
                    if (m.has(key)) {
                        item.put(key, m.opt(key));
                    }
                }
            } catch (Exception ignored) {}

            // A language pack is listed as a single file.
            try {
                // A separate try means kind and files are still written even if a metadata put
                // above threw.
                item.put("kind", "language_pack");
                JSONArray files = new JSONArray();
                files.put(fileEntry(size, "pack.dwpack", sha256));
                item.put("files", files);
            } catch (Exception ignored) {}

            resources.put(item);
        }
        // Translation models are included only when installed, each with a fixed version of 1 and
        // one file entry per model file.
        for (ModelSpec model : ModelManager.ALL_MODELS) {
            if (!translator.isInstalled(model)) {
                continue;
            }
            JSONObject item = new JSONObject();
            JSONArray files = new JSONArray();
            try {
                item.put("kind", "translation_model");
                item.put("id", model.id);
                item.put("version", 1);
                item.put("name", model.name);
                item.put("description", model.description);
                item.put("type", "translation");
                item.put("size", model.totalBytes);
                for (CallRequest file : model.files) {
                    files.put(fileEntry(file.sizeBytes, file.fileName, file.sha256Hex));
                }
                item.put("files", files);
            } catch (Exception ignored) {}
            resources.put(item);
        }
        // Each voice uses its repository value both as the language and as the start of its
        // description, and its size is the pack's total.
        for (ModelPack pack : (java.util.List<ModelPack>) voiceStore.getInstalledVoices()) {
            JSONObject item = new JSONObject();
            JSONArray files = new JSONArray();
            try {
                item.put("kind", "voice_pack");
                item.put("id", pack.id);
                item.put("version", 1);
                item.put("name", pack.displayName);
                item.put("description", pack.repository + " neural voice");
                item.put("type", "voice");
                item.put("language", pack.repository);
                item.put("size", pack.totalSize());
                for (VoiceFile file : pack.files()) {
                    files.put(fileEntry(file.size, file.name, file.sha256));
                }
                item.put("files", files);
            } catch (Exception ignored) {}
            resources.put(item);
        }
        try {
            // deviceName joins the manufacturer and model with a single space.
            manifest.put("deviceId", deviceId);
            manifest.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
            manifest.put("resources", resources);
        } catch (Exception ignored) {}
        return manifest;
    }

    /**
     * Builds the per-file entry shared by all three resource kinds; a failed put returns the entry
     * with whatever keys were already set.
     */
    public static JSONObject fileEntry(long size, String name, String sha256) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("name", name);
            entry.put("size", size);
            entry.put("sha256", sha256);
        } catch (Exception ignored) {}
        return entry;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        String id = preferences.getString(PREF_DEVICE_ID, "");
        // A stored id must be 16 to 64 characters of lowercase hex or hyphens. Anything else,
        // including a missing value, is replaced by a new random UUID in lowercase, whose 36
        // characters match the pattern.
        if (id == null || !id.matches("^[a-f0-9-]{16,64}$")) {
            id = UUID.randomUUID().toString().toLowerCase(Locale.US);
            preferences.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static void setEnabled(Context context, boolean enabled) {
        // The flag is stored first; enabling then starts the service as a foreground service, and
        // its onStartCommand calls startForeground as the platform requires.
        context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(PREF_ENABLED, enabled).apply();
        Intent intent = new Intent(context, LanguagePackPeerService.class);
        if (enabled) {
            context.startForegroundService(intent);
        } else {
            context.stopService(intent);
        }
    }
}
