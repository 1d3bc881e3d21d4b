/*
 * Manages the on-device premium translation model: it decides whether the phone can run it, admits
 * one preparation at a time, queues download or import work on a single background thread and
 * reports progress and results on the main looper. preparing and cancelled coordinate that work
 * with cancel, close and needsInstall, and throwIfCancelled lets the worker stop between steps. A
 * finished INT4 download is hashed, compared with a pinned SHA-256, renamed into place and then
 * given an installed.json marker. The installed checks trust that marker plus the exact file size
 * rather than hashing again.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelSettings implements AutoCloseable {

    private static final String INT4_URL = "https://huggingface.co/example-user/translategemma-4b-it-android-task-quantized/resolve/a45b06a66177e5cbc6d95babe2f89c1df75c0219/artifacts/int4-multimodal/translategemma-4b-it-int4-multimodal.litertlm?download=true";
    private static final String INT4_REVISION = "example-user-a45b06a66177e5cbc6d95babe2f89c1df75c0219-int4-multimodal";
    private static final String INT4_FILE = "translategemma-4b-it-int4-multimodal.litertlm";
    private static final String INT4_SHA256 = "1bc8e828fbe56dfb503ac033ac84a9eb941d85a9c196803167fa39b35f7fb033";
    private static final long INT4_BYTES = 2_757_894_128L;
    private static final long MIN_RUNNING_TOTAL_RAM_BYTES = 7_000_000_000L;
    private static final String PREFS = "dw_translategemma_model";
    private static final String KEY_SOURCE_URI = "source_uri";

    public final Context context;
    public final SharedPreferences prefs;
    public final File int4ModelDir;
    public final File int8ModelDir;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Claimed by compare-and-set in beginPreparation so only one preparation is admitted; while it
     * is set, needsInstall deletes nothing and cancel takes effect.
     */
    public final AtomicBoolean preparing = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * cancel closes whatever stream is stored here; the volatile field lets that call see a stream
     * set on another thread.
     */
    public volatile InputStream currentStream;
    /**
     * Once true, progress and result posts are dropped and throwIfCancelled always throws.
     */
    public volatile boolean closed;

    public ModelSettings(Context context) {
        this.context = context.getApplicationContext();
        File root = this.context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is used instead.
        if (root == null) {
            root = this.context.getFilesDir();
        }
        // INT4 model (~2.57 GB) lives in no_backup/
        int4ModelDir = new File(this.context.getNoBackupFilesDir(), "ai-models/translategemma-litertlm");
        // INT8 model lives in the external files dir, or files/ if that is unavailable
        int8ModelDir = new File(root, "ai-models/translategemma");
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when the caller may queue work; on refusal the reason is posted to the
     * callback and preparing is left as it was.
     */
    public final boolean beginPreparation(TranslationProgressUpdater callback) {
        if (!isPremiumSupported()) {
            notifyResult(callback, false, getUnsupportedReason());
            return false;
        }
        if (!preparing.compareAndSet(false, true)) {
            notifyResult(callback, false, "Premium model preparation is already running.");
            return false;
        }
        // A cancel left over from an earlier run is cleared only after this run has claimed
        // preparing.
        cancelled.set(false);
        return true;
    }

    public final boolean isPremiumSupported() {
        // The && chain stops at the first failure, so ABI and memory are checked only on Android
        // 12 or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && hasPremiumAbi()
                && getTotalRamBytes() >= MIN_RUNNING_TOTAL_RAM_BYTES;
    }

    /**
     * Tests run in the same order as isPremiumSupported, so the message names the first failing
     * condition; an empty string means nothing failed.
     */
    public final String getUnsupportedReason() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return "Premium translation needs Android 12 or newer.";
        }
        if (!hasPremiumAbi()) {
            return "Premium translation is not available for this phone processor.";
        }
        if (getTotalRamBytes() < MIN_RUNNING_TOTAL_RAM_BYTES) {
            return "Premium translation needs a phone with at least 8 GB RAM.";
        }
        return "";
    }

    public static boolean hasPremiumAbi() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi) || "x86_64".equals(abi)) {
                return true;
            }
        }
        return false;
    }

    private long getTotalRamBytes() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returning 0 when the service is missing always fails the memory threshold.
        if (manager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memory);
        return memory.totalMem;
    }

    // ═══ INT8 模型 ═══

    private static final String INT8_REVISION = "litert-community-translategemma-4b-it-int8-web-v1";
    private static final String INT8_FILE = "translategemma-4b-it-int8-web.task";
    private static final String INT8_SHA256 = "a70d505455cef5aebb2bdb43e379323a1b36bb5a05e1a99dde1fdab37947ec0e";
    private static final long INT8_BYTES = 3_896_377_344L;

    public final boolean isInt4Installed() {
        File f = new File(int4ModelDir, INT4_FILE);
        File m = new File(int4ModelDir, "installed.json");
        // Cheap checks come first: the model must exist with exactly INT4_BYTES bytes and a marker
        // must be present before any JSON is parsed.
        if (!f.isFile() || f.length() != INT4_BYTES || !m.isFile()) return false;
        try {
            JSONObject o = new JSONObject(new String(readMarkerBytes(m), StandardCharsets.UTF_8));
            // The marker must name the pinned revision, hash and size; optLong defaults to -1 so a
            // missing size never matches, and any read or parse error yields false.
            return INT4_REVISION.equals(o.optString("revision"))
                    && INT4_SHA256.equalsIgnoreCase(o.optString("sha256"))
                    && o.optLong("bytes", -1) == INT4_BYTES;
        } catch (Exception ignored) { return false; }
    }

    public final boolean isInt8Installed() {
        File f = new File(int8ModelDir, INT8_FILE);
        File m = new File(int8ModelDir, "installed.json");
        // Same rules as the INT4 check, applied to the INT8 directory and constants.
        if (!f.isFile() || f.length() != INT8_BYTES || !m.isFile()) return false;
        try {
            JSONObject o = new JSONObject(new String(readMarkerBytes(m), StandardCharsets.UTF_8));
            return INT8_REVISION.equals(o.optString("revision"))
                    && INT8_SHA256.equalsIgnoreCase(o.optString("sha256"))
                    && o.optLong("bytes", -1) == INT8_BYTES;
        } catch (Exception ignored) { return false; }
    }

    /** Reads a small install marker file completely; markers above 16 KB are rejected. */
    public static byte[] readMarkerBytes(File file) throws IOException {
        if (file.length() > 16384) {
            throw new IllegalStateException("Model marker is invalid.");
        }
        // The cast cannot overflow because the length was just capped at 16384.
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        try (FileInputStream stream = new FileInputStream(file)) {
            int offset = 0;
            // read may return fewer bytes than asked, so the loop continues; an early end of
            // stream leaves offset short and fails the check below.
            while (offset < length) {
                int read = stream.read(bytes, offset, length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            if (offset != length) {
                throw new IllegalStateException("Model marker is incomplete.");
            }
        }
        return bytes;
    }

    /**
     * Deletes all INT4 and INT8 model, partial and marker files.
     * Returns true if every file was removed and no model remains installed.
     */
    public final boolean needsInstall() {
        // While a preparation runs nothing is deleted, so files still being written are left
        // alone.
        if (preparing.get()) return false;
        // Each result is held in its own variable so every deletion is attempted even after an
        // earlier one fails.
        boolean int4ModelRemoved = deleteInside(new File(int4ModelDir, INT4_FILE), int4ModelDir);
        boolean int4PartialRemoved = deleteInside(new File(int4ModelDir, INT4_FILE + ".partial"), int4ModelDir);
        boolean int4MarkerRemoved = deleteInside(new File(int4ModelDir, "installed.json"), int4ModelDir);
        boolean int8ModelRemoved = deleteInside(new File(int8ModelDir, INT8_FILE), int8ModelDir);
        boolean int8PartialRemoved = deleteInside(new File(int8ModelDir, INT8_FILE + ".partial"), int8ModelDir);
        boolean int8MarkerRemoved = deleteInside(new File(int8ModelDir, "installed.json"), int8ModelDir);
        prefs.edit().remove(KEY_SOURCE_URI).apply();
        return int4ModelRemoved && int4PartialRemoved && int4MarkerRemoved
                && int8ModelRemoved && int8PartialRemoved && int8MarkerRemoved
                && !isInt4Installed() && !isInt8Installed();
    }

    public final boolean cancel() {
        // Returns whether a preparation was running; preparing itself is not cleared here.
        boolean running = preparing.get();
        if (running) {
            cancelled.set(true);
            // The volatile field is read once so the null check and the close use the same stream.
            InputStream stream = currentStream;
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return running;
    }

    public final void notifyProgress(TranslationProgressUpdater callback, int percent, String message) {
        // A null callback or a closed instance drops the update instead of posting it to the main
        // looper.
        if (callback != null && !closed) {
            mainHandler.post(new CaptionRunnable(callback, percent, message, 5));
        }
    }

    public final void notifyResult(TranslationProgressUpdater callback, boolean ok, String message) {
        if (callback != null && !closed) {
            mainHandler.post(new ActionTask(callback, ok, message, 4));
        }
    }

    @Override
    public final void close() {
        // closed is set before cancelling so nothing is posted from here on; shutdownNow then
        // stops the executor and interrupts a running task.
        closed = true;
        cancel();
        executor.shutdownNow();
    }

    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 20000;

    /**
     * Builds but does not connect the request; the Range header is inclusive at both ends, so
     * startByte 0 and endByte 1023 ask for 1024 bytes.
     */
    public static HttpURLConnection openDownloadConnection(long startByte, long endByte) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(INT4_URL).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // Identity encoding keeps the server from compressing the body, so received bytes map
        // directly to file offsets.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("User-Agent", "Eagle-Communicator-Android");
        connection.setRequestProperty("Range", "bytes=" + startByte + "-" + endByte);
        return connection;
    }

    public final void startDownload(TranslationProgressUpdater callback) {
        if (!beginPreparation(callback)) return;
        // The source is recorded before the task is queued; needsInstall later removes this entry.
        prefs.edit().putString(KEY_SOURCE_URI, INT4_URL).apply();
        executor.execute(new MultiActionTask(this, callback, 5));
    }

    public final void startImport(Uri source, TranslationProgressUpdater callback) {
        if (!beginPreparation(callback)) return;
        prefs.edit().putString(KEY_SOURCE_URI, source.toString()).apply();
        // Runs on the same single-thread executor as downloads, so queued preparations never
        // overlap.
        executor.execute(new TaggedTask(this, source, callback, 23));
    }

    public final void throwIfCancelled() throws CommunicationException2 {
        if (closed || cancelled.get()) {
            throw new CommunicationException2();
        }
    }

    /** Verifies the downloaded INT4 partial file against the pinned checksum and activates it. */
    public final void verifyAndActivateInt4(TranslationProgressUpdater callback)
            throws CommunicationException2, IOException, NoSuchAlgorithmException, JSONException {
        throwIfCancelled();
        File partial = new File(int4ModelDir, INT4_FILE + ".partial");
        notifyProgress(callback, 95, "Verifying official model");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream stream = new FileInputStream(partial)) {
            byte[] buffer = new byte[262144];
            long hashed = 0L;
            int lastPercent = -1;
            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
                hashed += read;
                // Math.max keeps an empty file from dividing by zero.
                int current = percent(hashed, Math.max(1L, partial.length()));
                // Progress is posted only when the whole percent changes; for example current 50
                // gives min(4, 200/100) = 2, shown as 97, and current 100 gives 99.
                if (current != lastPercent) {
                    // Verification occupies the 95–99 % range of the overall progress
                    notifyProgress(callback, Math.min(4, current * 4 / 100) + 95, "Verifying official model");
                    lastPercent = current;
                }
            }
        }
        StringBuilder hex = new StringBuilder(64);
        for (byte b : digest.digest()) {
            // Masking with 0xff keeps negative bytes from sign-extending, so each byte becomes
            // exactly two lowercase hex digits, 64 in all.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        String actual = hex.toString();
        // Checked again after the long hash so a cancel during it stops before the file is
        // activated.
        throwIfCancelled();
        if (!INT4_SHA256.equalsIgnoreCase(actual)) {
            // A file that fails the hash is deleted rather than kept as a partial.
            partial.delete();
            throw new SecurityException("The model checksum did not match the pinned official file.");
        }
        File model = new File(int4ModelDir, INT4_FILE);
        // An existing model is removed first, and failure to remove it aborts before the rename.
        if (model.exists() && !model.delete()) {
            throw new IllegalStateException("The previous premium model could not be replaced.");
        }
        if (!partial.renameTo(model)) {
            throw new IllegalStateException("The verified premium model could not be activated.");
        }
        // The marker is written only after the rename succeeds, so an activation interrupted
        // before this point shows as not installed.
        JSONObject marker = new JSONObject();
        marker.put("revision", INT4_REVISION);
        marker.put("file", INT4_FILE);
        marker.put("bytes", INT4_BYTES);
        marker.put("sha256", INT4_SHA256);
        try (FileOutputStream out = new FileOutputStream(new File(int4ModelDir, "installed.json"))) {
            out.write(marker.toString().getBytes(StandardCharsets.UTF_8));
            // sync forces the marker to storage before success is reported.
            out.getFD().sync();
        }
        notifyProgress(callback, 100, "Premium translation ready");
        notifyResult(callback, true, "Premium translation is ready on this phone.");
    }

    public final long getAvailableBytes2() {
        File dir = context.getFilesDir();
        // Check available space against the actual INT4 install dir (no_backup)
        File check = int4ModelDir;
        // StatFs needs an existing path, so the walk climbs to the nearest existing ancestor of
        // the INT4 directory before falling back to the files dir.
        while (check != null && !check.exists()) {
            check = check.getParentFile();
        }
        if (check == null) check = dir;
        StatFs stats = new StatFs(check.getAbsolutePath());
        return stats.getAvailableBytes();
    }

    public static int percent(long value, long total) {
        if (total <= 0) {
            return 0;
        }
        // Clamped to 0..100; for example 1,378,947,064 of 2,757,894,128 bytes gives 50.
        return (int) Math.max(0, Math.min(100, value * 100 / total));
    }

    public final long getUriSize(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.SIZE}, null, null, null)) {
            // Returns -1 when the provider gives no cursor, no row or no size, or when the query
            // throws.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    public static boolean deleteInside(File target, File root) {
        if (!target.exists()) {
            return true;
        }
        try {
            // The trailing separator stops a sibling such as /data/models2 from matching root
            // /data/models, and canonical paths resolve links before comparing; a delete that
            // returns false still succeeds if the file has vanished.
            String rootPath = root.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(rootPath) && (target.delete() || !target.exists())) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
