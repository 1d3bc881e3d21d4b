/*
 * Builds a settings screen in code for on-device model packs. It holds switches for Wi-Fi-only
 * downloads, suggested replies and a server fallback, a storage usage line, one row per catalog
 * pack, cold and warm first-token timings, and a data-clearing button. renderPacks() works out
 * each pack's state from device memory, ABI, whether the native library loads, and the files on
 * disk or the downloader's status, then shows a status line with the matching buttons. onResume
 * registers a refresh listener with PackDownloader and onPause removes it, so the listener is
 * attached only while the screen is in the foreground. startDownload checks free space before
 * handing off to PackDownloader, then redraws the rows and the usage text.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.BackendClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class JatayuSettingsActivity extends BaseActivity {

    /** Read by the listeners of this screen before they act. */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Root layout returned by createContentLayout and filled in onCreate; it sits inside a scroll
     * wrapper.
     */
    public LinearLayout content;
    /**
     * Container that each renderPacks call clears and refills with one row per catalog entry.
     */
    public LinearLayout packsLayout;
    /**
     * When true, every pack's state is forced to 1 (not downloaded) and the start_download extra
     * is ignored.
     */
    public boolean demoMode;
    /**
     * Loaded from preferences with a default of true; passed to PackDownloader and reflected in
     * the usage text.
     */
    public boolean wifiOnly;
    /**
     * Stays null until onCreate creates it, and updateUsage returns early while it is null.
     */
    public TextView usageText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiStyles.applySystemBarsStyle(this, true);
        // Demo mode comes only from the launching intent's extra and defaults to false.
        demoMode = getIntent() != null && getIntent().getBooleanExtra("eagle_demo", false);
        SharedPreferences prefs = getSharedPreferences("eagle_jatayu_settings", MODE_PRIVATE);
        // Wi-Fi only is on when the preference has never been written.
        wifiOnly = prefs.getBoolean("wifi_only", true);

        setContentView(JsonUtils.wrapInScroll(this, content = JsonUtils.createContentLayout(this)));
        content.removeAllViews();
        content.addView(JsonUtils.createHeader(this, "Jatayu AI", new SettingsClickListener(this, 0)));
        content.addView(JsonUtils.createSpacer(this, 96));
        content.addView(JsonUtils.createBodyText(this, "Jatayu AI and the other on-device packs live here: chat, forms, translation, and speech. Each pack lists its size and status. You can download, pause, cancel, or remove them. A Wi-Fi connection is best."));

        Switch wifi = new Switch(this);
        wifi.setText("Download only on Wi-Fi");
        wifi.setTextColor(UiStyles.textColor);
        wifi.setMinHeight(UiStyles.dp(this, 48));
        wifi.setChecked(wifiOnly);
        wifi.setOnCheckedChangeListener(new ToggleListener(this, 0));
        content.addView(wifi);

        Switch suggest = new Switch(this);
        suggest.setText("Show Jatayu AI suggested replies");
        suggest.setTextColor(UiStyles.textColor);
        suggest.setMinHeight(UiStyles.dp(this, 48));
        SharedPreferences chatAssist = getSharedPreferences("eagle_chat_assist", MODE_PRIVATE);
        // The switch shows on only if a choice has been recorded and that choice was on; with no
        // recorded choice it shows off, even if suggestions is true.
        suggest.setChecked(chatAssist.getBoolean("suggestions_chosen", false)
                && chatAssist.getBoolean("suggestions", false));
        suggest.setOnCheckedChangeListener(new ToggleListener(this, 1));
        content.addView(suggest);
        content.addView(JsonUtils.caption(this, "Automatic replies are turned on from a chat's menu, and always ask first, for that chat only."));

        Switch server = new Switch(this);
        server.setText("Optional server fallback (only when this phone cannot run Jatayu AI)");
        server.setTextColor(UiStyles.textColor);
        server.setMinHeight(UiStyles.dp(this, 48));
        server.setChecked(AppPrefs.isJatayuOptedIn(this));
        server.setOnCheckedChangeListener(new CheckChangeListener2(this, server, 1));
        content.addView(server);

        usageText = JsonUtils.caption(this, "");
        content.addView(usageText);
        // updateUsage needs usageText assigned, so it has to run after the caption is created and
        // added.
        updateUsage();

        packsLayout = new LinearLayout(this);
        packsLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(packsLayout);
        // packsLayout must exist and be attached before renderPacks runs, because renderPacks
        // starts by clearing it.
        renderPacks();

        // First-token timings recorded by the engine, if any.
        Long first;
        Long warm;
        // Both timings are copied while holding the shared lock, so the cold and warm values are
        // read together.
        synchronized (AppPrefs.engineLock) {
            first = AppPrefs.firstTokenMs;
            warm = AppPrefs.lastTokenMs;
        }
        String speed;
        // A missing or non-positive value falls back to the not-measured message. With 900 cold
        // and 300 warm the text ends in "300 ms warm."; with 300 and 300 it gets the not-faster
        // suffix, because warm must be strictly lower.
        if (first == null || warm == null || first <= 0 || warm <= 0) {
            speed = "First-token time has not been measured on this device yet.";
        } else {
            speed = "First token: " + first + " ms cold, " + warm + " ms warm"
                    + (first > 0 && warm > 0 && warm < first ? "."
                    : " (warm was not faster).");
        }
        content.addView(JsonUtils.caption(
                this, speed));

        content.addView(JsonUtils.createSecondaryButton(this, "Forget Jatayu data",
                new SettingsClickListener(this, 1)));

        content.addView(JsonUtils.createDivider(this));
        content.addView(JsonUtils.caption(this, "In a chat you can long-press a message and choose Ask Jatayu, summarise unread messages, or Draft with Jatayu in Team Work. Approver suggestions appear when you set up a process."));
        content.addView(JsonUtils.caption(this, "Made by Alex Morgan · alex.morgan@mail.example"));

        // Optional extra that starts downloading the default pack on arrival.
        if (getIntent() != null
                && getIntent().getBooleanExtra("start_download", false)
                && !demoMode) {
            // Runs only outside demo mode; startDownload does its own storage check and may show a
            // toast instead of starting.
            startDownload(JsonUtils.defaultModel);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The contains check stops a repeated onResume from registering the same listener twice.
        if (refreshListener != null && !PackDownloader.listeners.contains(refreshListener)) {
            PackDownloader.listeners.add(refreshListener);
        }
        renderPacks();
        updateUsage();
    }

    @Override
    public final void onPause() {
        PackDownloader.listeners.remove(refreshListener);
        super.onPause();
    }

    // Held in a field so onPause removes the same listener onResume added.
    public final KeyTarget refreshListener = new KeyTarget(this, 0);

    public final void renderPacks() {
        packsLayout.removeAllViews();
        // Models directory under the app's files dir; it is used for ready checks, for partial
        // files and by the remove button.
        File modelsDir = CommunicatorUtils.modelsDirectory(getFilesDir());
        int totalMb = 0;
        int availMb = 0;
        try {
            // The memory figures stay 0 if the service is missing or the query throws, and then
            // any pack whose RAM minimum is above 0 is marked unsupported.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(meminfo);
                // Bytes are turned into whole megabytes by integer division, so 6,000,000,000
                // bytes gives 5722 MB.
                totalMb = (int) (meminfo.totalMem / (1024L * 1024));
                availMb = (int) (meminfo.availMem / (1024L * 1024));
            }
        } catch (Exception ignored) {}
        // Only the first, preferred ABI is checked against pack support, and it is empty when none
        // is listed.
        String deviceAbi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                ? Build.SUPPORTED_ABIS[0] : "";
        boolean engineLoaded;
        try { System.loadLibrary("jatayu_llama"); engineLoaded = true; } catch (UnsatisfiedLinkError e) { engineLoaded = false; }
        if (deviceAbi == null) {
            deviceAbi = "";
        }

        for (ChatTarget c : (java.util.List<ChatTarget>) ChatUtils.buildModelCatalog()) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, UiStyles.dp(this, 10), 0, UiStyles.dp(this, 10));
            row.setTag(c.id);
            row.addView(JsonUtils.createBodyText(this, c.title));
            row.addView(JsonUtils.caption(this, c.subtitle));
            row.addView(JsonUtils.caption(this, c.version
                    + (c.detail.isEmpty() ? "" : " · " + c.detail)));

            // State codes: 1 not downloaded, 2 downloading, 3 paused with a partial file, 4 ready,
            // 5 unsupported on this phone. They choose both the status text and the buttons below.
            int state;
            if (demoMode) {
                state = 1;
            } else if ("chat".equals(c.type) || "forms".equals(c.type)) {
                JatayuSettings spec = JsonUtils.findPack(c.id);
                // Chat and form packs need a catalog spec, the native library, a supported ABI,
                // and both total and available RAM at or above the pack's minimums. Failing any of
                // these gives state 5 before the disk is checked.
                boolean cpuOk = spec != null && engineLoaded && JsonUtils.supportsAbi(deviceAbi)
                        && totalMb >= spec.minTotalRamMb && availMb >= spec.minAvailableRamMb;
                if (!cpuOk) {
                    state = 5;
                } else if (CommunicatorUtils.isModelReady(modelsDir, spec)) {
                    state = 4;
                } else if (PackDownloader.isPackDownloading(spec)) {
                    state = 2;
                } else {
                    File part = CommunicatorUtils.partialFileFor(modelsDir, spec);
                    // A zero-length or missing partial file counts as not downloaded.
                    state = part.isFile() && part.length() > 0 ? 3 : 1;
                }
            } else if ("translation".equals(c.type)) {
                try {
                    // A translation pack is ready only when every model it needs is installed; if
                    // only some are installed it is paused, and if none are it is not downloaded.
                    ModelManager mm = new ModelManager(this, new BackendClient(this, 6));
                    List<ModelSpec> needed = translationModelsFor(c.id);
                    boolean all = true;
                    boolean partial = false;
                    for (ModelSpec spec : needed) {
                        if (mm.isInstalled(spec)) partial = true;
                        else all = false;
                    }
                    // An unknown pack id gives an empty list, which leaves all true but partial
                    // false, so the state is 1. Any exception above also falls back to 1.
                    if (all && partial) state = 4;
                    else if (partial) state = 3;
                    else state = 1;
                } catch (Exception e) {
                    state = 1;
                }
            } else {
                state = 1;
            }
            // Progress starts as the partial file's length and is replaced by the downloader's
            // live byte count while this pack is downloading. Other pack types keep 0.
            long downloaded = 0;
            // Progress totals use the catalog's size for the pack.
            long total = c.sizeBytes;
            if ("chat".equals(c.type) || "forms".equals(c.type)) {
                JatayuSettings spec = JsonUtils.findPack(c.id);
                File part = CommunicatorUtils.partialFileFor(modelsDir, spec);
                if (part.isFile()) {
                    downloaded = part.length();
                }
                if (PackDownloader.isPackDownloading(spec)) {
                    downloaded = PackDownloader.downloadedBytes;
                }
            }
            String stateText;
            if (state == 4) stateText = "Ready on this phone";
            else if (state == 2) stateText = "Downloading — " + CommunicatorUtils.formatProgress(downloaded, total);
            else if (state == 3) stateText = "Paused — " + CommunicatorUtils.formatProgress(downloaded, total);
            else if (state == 5) stateText = "This phone cannot run this pack";
            else stateText = "Not downloaded";
            TextView status = JsonUtils.createBodyText(this, stateText);
            row.addView(status);
            // Downloadable states get one primary button, labelled Resume download when bytes
            // already exist on disk.
            if (state == 1 || state == 3) {
                String action = downloaded > 0 ? "Resume download" : "Download";
                row.addView(JsonUtils.createPrimaryButton(this, action,
                        new ViewClickHandler(this, c, 4)));
            }
            if (state == 2) {
                row.addView(JsonUtils.createSecondaryButton(this, "Pause",
                        new SettingsClickListener2(0)));
                row.addView(JsonUtils.createSecondaryButton(this, "Cancel",
                        new SettingsClickListener2(1)));
            }
            // Remove appears for ready or paused packs and for any row with downloaded bytes, a
            // downloading row included.
            if (state == 4 || state == 3 || downloaded > 0) {
                row.addView(JsonUtils.createSecondaryButton(this, "Remove from this phone",
                        new RemoveClickListener(this, c, modelsDir, 3)));
            }
            packsLayout.addView(row);
        }
    }

    public final void startDownload(JatayuSettings spec) {
        if (spec == null) {
            return;
        }
        long free = freeBytes();
        // A negative pack size counts as 0. The check requires the size plus a 32 MiB margin, so a
        // 500 MiB pack needs at least 532 MiB free.
        long needed = Math.max(0L, spec.sizeBytes);
        if (free < needed + 32L * 1024 * 1024) {
            Toast.makeText(this,
                    CommunicatorUtils.insufficientStorageMessage(spec, freeBytes()),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A null or empty string from the downloader means the download started; any other string
        // is shown as the error message.
        String error = PackDownloader.startPackDownload(this, spec, wifiOnly);
        if (error == null || error.isEmpty()) {
            Toast.makeText(this, "Downloading " + spec.displayName + "...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
        // The rows and the usage line are redrawn whether or not the start succeeded.
        renderPacks();
        updateUsage();
    }

    // Translation models that make up the given pack.
    public static ArrayList<ModelSpec> translationModelsFor(String packId) {
        ArrayList<ModelSpec> models = new ArrayList<>();
        if ("m2m100-zh".equals(packId)) {
            models.add(ModelManager.ENGLISH_TO_CHINESE);
            models.add(ModelManager.CHINESE_TO_ENGLISH);
        } else if ("m2m100-ko".equals(packId)) {
            models.add(ModelManager.KOREAN_ENGLISH);
        } else if ("indictrans2".equals(packId)) {
            models.add(ModelManager.ENGLISH_TO_INDIC);
            models.add(ModelManager.INDIC_TO_ENGLISH);
            models.add(ModelManager.INDIC_TO_INDIC);
        }
        return models;
    }

    public final void updateUsage() {
        if (usageText == null) {
            return;
        }
        // Adds up the catalog sizes of every entry, downloaded or not, and skips null entries; a
        // null catalog gives 0.
        long totalModelBytes = 0;
        List<ChatTarget> catalog = ChatUtils.buildModelCatalog();
        if (catalog != null) {
            for (ChatTarget c : catalog) {
                if (c != null) {
                    totalModelBytes += c.sizeBytes;
                }
            }
        }
        long free = freeBytes();
        String text = "All packs together use " + CommunicatorUtils.formatBytes(totalModelBytes)
                + ". This phone has " + CommunicatorUtils.formatBytes(Math.max(0L, free)) + " free."
                + (wifiOnly ? " Downloads wait for Wi-Fi." : " Downloads may use mobile data.");
        usageText.setText(text);
    }

    public final long freeBytes() {
        // Returns the available bytes on the volume that holds the files dir. Any failure returns
        // 0, which makes startDownload refuse every download.
        try {
            StatFs stat = new StatFs(getFilesDir().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
