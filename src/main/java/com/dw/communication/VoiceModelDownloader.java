/*
 * Fetches, checks and installs a fixed set of seven speech model files in app-private storage,
 * resuming from partial files after a pause or failure. startDownload applies the memory, network
 * and free-space gates on the caller's thread, then hands downloadModel to one worker thread. That
 * thread fetches each file into workDir through downloadFile and downloadFromUrl, checks its size
 * and SHA-256, writes the .verified.json marker and moves workDir into modelDir. The worker and
 * callers share the volatile status fields and cancelRequested. pauseDownload and close stop the
 * worker by setting flags and dropping its connection. Status changes reach the listener on the
 * main thread as a ProgressState.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedInputStream;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceModelDownloader implements AutoCloseable {
    private static final String MODEL_DIRECTORY_NAME = "supertonic-3-int8-2026-05-11";
    private static final String MODEL_REVISION = "cca5a0e6c96e1d2c720986bf7e75fcc81dee3ae4";
    private static final String MODEL_REPOSITORY = "model-publisher/sherpa-onnx-supertonic-3-tts-int8-2026-05-11";
    private static final int CONNECT_TIMEOUT_MILLIS = 20_000;
    private static final int READ_TIMEOUT_MILLIS = 60_000;
    private static final long MINIMUM_TOTAL_MEMORY_BYTES = 3_500_000_000L;

    /**
     * Throughout this class each entry's timestamp is used as the exact byte length, text as the
     * file name, and languageCode as the expected SHA-256 hex digest. The list order is the
     * download order.
     */
    public static final List<TimestampedValue> MODEL_FILES = Collections.unmodifiableList(
            Arrays.asList(
                    new TimestampedValue(3700147L, "duration_predictor.int8.onnx", "c3eb91414d5ff8a7a239b7fe9e34e7e2bf8a8140d8375ffb14718b1c639325db"),
                    new TimestampedValue(36416150L, "text_encoder.int8.onnx", "c7befd5ea8c3119769e8a6c1486c4edc6a3bc8365c67621c881bbb774b9902ff"),
                    new TimestampedValue(78400833L, "vector_estimator.int8.onnx", "20cd86fa5c6effedfda0e7cffe5b0569ca401c440a0c3a1d72bf39286c0db3fd"),
                    new TimestampedValue(25991073L, "vocoder.int8.onnx", "e923d60f53f95eb1ce235f1dc33ec56d9c057823c96fa6f8acf98f32b0da6152"),
                    new TimestampedValue(8253L, "tts.json", "42078d3aef1cd43ab43021f3c54f47d2d75ceb4e75f627f118890128b06a0d09"),
                    new TimestampedValue(262144L, "unicode_indexer.bin", "8402ca48e5189a8950138580b0fff64db6f072f24ac07cd54ba8b2fbb9883b30"),
                    new TimestampedValue(517168L, "voice.bin", "67d5209b0ee8ce6c74105ffbe12fe6a7628aea3b4ba2fcb308a4a67938a93ce8")));

    /**
     * The sum of all seven lengths, 145,295,768 bytes, is the denominator of every progress
     * percentage.
     */
    public static final long TOTAL_MODEL_BYTES;

    static {
        long total = 0L;
        for (TimestampedValue candidate : MODEL_FILES) {
            total += candidate.timestamp;
        }
        TOTAL_MODEL_BYTES = total;
    }



    public final Context appContext;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs each downloadModel task in turn. The downloading flag set in
     * startDownload keeps a second task from being queued while one is active.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(11));
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public final File modelDir;
    public final File workDir;
    /**
     * These volatile fields are written by the worker thread and read by callers and the main
     * thread, so each read sees the latest write.
     */
    public volatile ResultCallback listener;
    public volatile HttpURLConnection activeConnection;
    public volatile boolean downloading;
    public volatile String statusText = "Not downloaded";
    public volatile int progressPercent;
    public volatile boolean closed;
    public VoiceModelDownloader(Context context) {
        appContext = context.getApplicationContext();
        modelDir = new File(appContext.getFilesDir(), "dw_voice_models/" + MODEL_DIRECTORY_NAME);
        workDir = new File(appContext.getFilesDir(), "dw_voice_models/" + MODEL_DIRECTORY_NAME + "-work");
        // The status starts as "Not downloaded". An installed model overrides it before the memory
        // check, so a valid install reads as ready even on a small device.
        if (isModelInstalled()) {
            statusText = "Ready on this phone";
        } else if (!hasEnoughMemory()) {
            statusText = "World voice needs a 64-bit phone with at least 4 GB RAM";
        }
    }



    public static String normalizeLanguage(String language) {
        // Null or blank input becomes "English" and then "english". For example, "  Sanskrit "
        // trims and lowercases to "sanskrit" and is then mapped to "hindi".
        String value = language == null ? "" : language.trim();
        if (value.isEmpty()) value = "English";
        value = value.toLowerCase(Locale.US);
        if ("sanskrit".equals(value)) return "hindi";
        return value;
    }

    public static final Map<String, String> LANGUAGE_CODES;

    static {
        // LinkedHashMap keeps insertion order, so languageNames lists English, Korean and Japanese
        // first and the rest in this order.
        Map<String, String> codes = new LinkedHashMap<>();
        codes.put("english", "en");
        codes.put("korean", "ko");
        codes.put("japanese", "ja");
        codes.put("arabic", "ar");
        codes.put("bulgarian", "bg");
        codes.put("czech", "cs");
        codes.put("danish", "da");
        codes.put("german", "de");
        codes.put("greek", "el");
        codes.put("spanish", "es");
        codes.put("estonian", "et");
        codes.put("finnish", "fi");
        codes.put("french", "fr");
        codes.put("hindi", "hi");
        codes.put("croatian", "hr");
        codes.put("hungarian", "hu");
        codes.put("indonesian", "id");
        codes.put("italian", "it");
        codes.put("lithuanian", "lt");
        codes.put("latvian", "lv");
        codes.put("dutch", "nl");
        codes.put("polish", "pl");
        codes.put("portuguese", "pt");
        codes.put("romanian", "ro");
        codes.put("russian", "ru");
        codes.put("slovak", "sk");
        codes.put("slovenian", "sl");
        codes.put("swedish", "sv");
        codes.put("turkish", "tr");
        codes.put("ukrainian", "uk");
        codes.put("vietnamese", "vi");
        LANGUAGE_CODES = Collections.unmodifiableMap(codes);
    }


    public static List<String> languageNames() {
        List<String> names = new ArrayList<>();
        for (String name : LANGUAGE_CODES.keySet()) {
            if (name == null || name.isEmpty()) {
                names.add("");
            } else {
                // Only the first letter is uppercased, so "english" becomes "English".
                names.add(name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1));
            }
        }
        return Collections.unmodifiableList(names);
    }

    public static boolean isSupportedLanguage(String language) {
        // The input is normalized first, so null, "" and "Sanskrit" all count as supported,
        // through "english" and "hindi".
        return LANGUAGE_CODES.containsKey(normalizeLanguage(language));
    }

    public static boolean isCompleteFile(File file, long expectedLength) {
        // Only the length is compared here. Callers that need the content checked also compare
        // sha256Hex.
        return file.isFile() && file.length() == expectedLength;
    }

    public boolean isModelInstalled() {
        // Installation is judged from the marker alone plus file lengths, without rehashing. This
        // keeps it cheap enough for currentState, which calls it on every notification.
        File marker = new File(modelDir, ".verified.json");
        if (!marker.isFile()) return false;
        try {
            JSONObject info = new JSONObject(readSmallTextFile(marker));
            // A marker from another model revision means the install is stale, even if every file
            // has the right length.
            if (!MODEL_REVISION.equals(info.optString("revision"))) return false;
            for (TimestampedValue file : MODEL_FILES) {
                String hash = file.languageCode;
                String savedHash = info.optString(file.text + "Sha256");
                if (!hash.equalsIgnoreCase(savedHash)
                        || !isCompleteFile(new File(modelDir, file.text), file.timestamp)) return false;
            }
            return true;
        } catch (Exception ignored) {
            // An unreadable or malformed marker, or one over 16 KiB, counts as not installed
            // rather than failing.
            return false;
        }
    }

    public boolean hasEnoughMemory() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A device with no 64-bit ABI is refused before memory is read.
        if (activityManager == null || Build.SUPPORTED_64_BIT_ABIS.length == 0) return false;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // The threshold is 3,500,000,000 bytes of total memory, not free memory.
        return info.totalMem >= MINIMUM_TOTAL_MEMORY_BYTES;
    }

    public boolean isMeteredNetwork() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, no active network or no capabilities, the network is
        // treated as metered.
        if (cm == null) return true;
        try {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            return capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        } catch (Exception ignored) {
            // If the capability lookup throws, the older platform metered check decides instead.
            return cm.isActiveNetworkMetered();
        }
    }

    /**
     * Estimates progress from files already on disk in workDir, so a resumed download starts at a
     * real percentage rather than zero.
     */
    public int savedProgressPercent() {
        long completed = 0L;
        for (TimestampedValue file : MODEL_FILES) {
            File finalFile = new File(workDir, file.text);
            File partialFile = new File(workDir, file.text + ".partial");
            // A complete final file counts in full. A partial file counts up to the file's
            // expected length, so an oversize partial cannot push the total past it.
            if (isCompleteFile(finalFile, file.timestamp)) completed += file.timestamp;
            else if (partialFile.isFile()) completed += Math.min(file.timestamp, partialFile.length());
        }
        // Progress is scaled to at most 98; 100 is only set once the model is installed. For
        // example, 40,116,297 completed bytes gives 40,116,297 × 98 / 145,295,768 = 27.
        return TOTAL_MODEL_BYTES <= 0 ? 0 : (int) Math.min(98L, completed * 98L / TOTAL_MODEL_BYTES);
    }

    public void reportProgress(long completedBytes) {
        // A negative count is clamped to 0, and the value is capped at 98, on the same scale as
        // savedProgressPercent.
        progressPercent = TOTAL_MODEL_BYTES <= 0 ? 0 :
                (int) Math.min(98L, Math.max(0L, completedBytes) * 98L / TOTAL_MODEL_BYTES);
        statusText = "Downloading " + progressPercent + "%";
        notifyListener();
    }

    public void checkNotCancelled() throws CancellationException {
        // A pause and a close both stop the worker. downloadModel tells them apart afterwards by
        // checking closed.
        if (cancelRequested.get() || closed) throw new CancellationException();
    }
    public void startDownload(boolean allowMetered) {
        // Each early return still notifies the listener, so the UI always learns why nothing
        // started.
        if (closed || downloading || isModelInstalled()) { notifyListener(); return; }
        if (!hasEnoughMemory()) { statusText = "World voice needs a 64-bit phone with at least 4 GB RAM"; notifyListener(); return; }
        if (isMeteredNetwork() && !allowMetered) { statusText = "Waiting for Wi-Fi"; notifyListener(); return; }
        // Twice the model size plus 192 MiB: 145,295,768 × 2 + 201,326,592 = 491,918,128 bytes,
        // roughly the 500 MB the message asks for.
        long requiredFreeBytes = TOTAL_MODEL_BYTES * 2L + 192L * 1024L * 1024L;
        if (new StatFs(appContext.getFilesDir().getAbsolutePath()).getAvailableBytes() < requiredFreeBytes) {
            statusText = "Free at least 500 MB to add the world voice";
            notifyListener();
            return;
        }
        // The pause flag from an earlier run is cleared, or the new worker would stop at its first
        // check.
        cancelRequested.set(false);
        // downloading is set on the caller's thread before the task is queued, so a second
        // startDownload returns early instead of queuing another worker.
        downloading = true;
        progressPercent = savedProgressPercent();
        statusText = progressPercent > 0 ? "Resuming download" : "Starting download";
        notifyListener();
        executor.execute(this::downloadModel);
    }

    private void downloadModel() {
        try {
            ensureDirectory(workDir);
            // completed is the sum of the lengths of earlier files. Each file's progress is
            // reported on top of that, so the percentage rises steadily across files.
            long completed = 0L;
            for (TimestampedValue file : MODEL_FILES) {
                downloadFile(file, completed);
                completed += file.timestamp;
            }
            checkNotCancelled();
            // The marker is written into workDir before the move, so modelDir only ever receives a
            // tree that already holds its marker.
            writeVerifiedMarker(workDir);
            checkNotCancelled();
            replaceInstalledModel();
            // This reports 98% before the switch to 100, so the listener sees the cap and then
            // completion.
            reportProgress(TOTAL_MODEL_BYTES);
            downloading = false;
            progressPercent = 100;
            statusText = "Ready on this phone";
            notifyListener();
        } catch (CancellationException ignored) {
            downloading = false;
            // A pause leaves files in workDir and says progress is saved. A close, or a stop with
            // no pause requested, reports "Not downloaded".
            statusText = !closed && cancelRequested.get() ? "Paused - progress saved" : "Not downloaded";
            notifyListener();
        } catch (Exception e) {
            downloading = false;
            // Any other failure also leaves workDir in place, so the next startDownload resumes
            // from what is there.
            statusText = "World voice download paused. " + ModelManager.errorMessage(e);
            notifyListener();
        }
    }

    public void downloadFile(TimestampedValue file, long completedBeforeFile)
            throws CancellationException, IOException, NoSuchAlgorithmException {
        File target = new File(workDir, file.text);
        // A complete target from an earlier run is rehashed before being skipped, so a corrupted
        // file is fetched again instead of being trusted.
        if (isCompleteFile(target, file.timestamp)
                && file.languageCode.equalsIgnoreCase(sha256Hex(target))) {
            reportProgress(completedBeforeFile + file.timestamp);
            return;
        }
        // Candidate source URLs for this file are built for the fixed repository and revision,
        // with the region check and the configured mirror list as inputs.
        List<String> urls = ChatUtils.buildModelUrls(MODEL_REPOSITORY, MODEL_REVISION,
                "master", file.text, false, ChatUtils.isLikelyInChina(appContext),
                appContext.getString(R.string.dw_voice_model_mirrors));
        Exception lastError = null;
        // Sources are tried in order. A cancellation stops the loop, while any other error moves
        // on to the next source. The check after each error turns the error thrown by a
        // pause's disconnect into a cancellation.
        for (String url : urls) {
            checkNotCancelled();
            try { downloadFromUrl(url, target, file, completedBeforeFile); return; }
            catch (CancellationException cancelled) { throw cancelled; }
            catch (Exception e) { checkNotCancelled(); lastError = e; }
        }
        // This is reached only when every source failed, or when there were no sources at all.
        String detail = lastError != null && lastError.getMessage() != null
                ? lastError.getMessage() : "No voice source is available";
        throw new IOException("World voice download paused. " + detail);
    }

    public void downloadFromUrl(String sourceUrl, File target, TimestampedValue file, long completedBeforeFile)
            throws CancellationException, IOException, NoSuchAlgorithmException {
        // Bytes are written to a ".partial" file and moved into place only after the full length
        // and the hash have been checked.
        File partialFile = new File(workDir, file.text + ".partial");
        long existing = partialFile.isFile() ? partialFile.length() : 0L;
        // A partial longer than the expected length cannot be resumed, so it is deleted and the
        // download restarts from byte 0.
        if (existing > file.timestamp) {
            if (!partialFile.delete()) throw new IOException("An old partial voice could not be replaced");
            existing = 0L;
        }
        // A partial of exactly the right length is hashed. A match is moved into place with no
        // network request; a mismatch is deleted and downloaded again.
        if (existing == file.timestamp) {
            if (!file.languageCode.equalsIgnoreCase(sha256Hex(partialFile))) {
                if (!partialFile.delete()) throw new IOException("An invalid partial voice could not be replaced");
                existing = 0L;
            } else {
                replaceFile(partialFile, target);
                reportProgress(completedBeforeFile + file.timestamp);
                return;
            }
        }

        URL url = new URL(sourceUrl);
        // Plain HTTP sources are refused before any connection is opened.
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            throw new SecurityException("A secure voice source is required");
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connection is published so pauseDownload can disconnect it from another thread and
        // unblock a read in progress.
        activeConnection = connection;
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(READ_TIMEOUT_MILLIS);
        connection.setInstanceFollowRedirects(true);
        // Asking for identity encoding keeps the received byte counts and Range offsets in raw
        // file bytes, matching the expected length.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("User-Agent", "DW-Eagle-Communicator-Android");
        // To resume, only the missing tail is requested. For example, 1,000 bytes on disk sends
        // "bytes=1000-".
        if (existing > 0) connection.setRequestProperty("Range", "bytes=" + existing + "-");

        int code = connection.getResponseCode();
        // Redirects are followed inside getResponseCode, so the final URL's protocol is checked
        // only after that call.
        String redirected = connection.getURL().getProtocol();
        if (!"https".equalsIgnoreCase(redirected)) {
            connection.disconnect();
            throw new SecurityException("The voice source redirected to an insecure address");
        }
        // The download appends only when it is resuming and the server answered 206. A 200 to a
        // Range request sends the whole file, and the partial must start over.
        boolean appending = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("Voice source returned HTTP " + code);
        }
        if (appending) {
            // The Content-Range must start at the requested offset. For example, 1,000 bytes on
            // disk needs "bytes 1000-", otherwise appended bytes would land at the wrong place.
            String range = connection.getHeaderField("Content-Range");
            String expectedRangePrefix = "bytes " + existing + "-";
            if (range == null || !range.toLowerCase(Locale.US).startsWith(expectedRangePrefix)) {
                connection.disconnect();
                throw new SecurityException("Voice source returned an invalid resume range");
            }
        } else if (existing > 0 && !partialFile.delete()) {
            // When the server ignored the Range request, the old partial is removed so the full
            // body starts a fresh file.
            throw new IOException("The partial voice could not restart safely");
        }

        long downloaded = appending ? existing : 0L;
        try {
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream output = new FileOutputStream(partialFile, appending)) {
                byte[] buffer = new byte[128 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Cancellation is checked on each chunk, so a pause or close stops within one
                    // 128 KiB read.
                    checkNotCancelled();
                    downloaded += read;
                    // The running total is compared with the expected length before writing, so no
                    // more than that many bytes ever reach the partial file.
                    if (downloaded > file.timestamp) {
                        throw new SecurityException("Voice file is larger than expected");
                    }
                    output.write(buffer, 0, read);
                    reportProgress(completedBeforeFile + downloaded);
                }
                // Syncing before close makes the bytes durable on disk, so a later resume measures
                // a partial that matches what is stored.
                output.getFD().sync();
            }
        } finally {
            connection.disconnect();
            // activeConnection is cleared only if it still refers to this connection, leaving any
            // other published connection in place.
            if (activeConnection == connection) activeConnection = null;
        }
        checkNotCancelled();
        // A short partial is kept, so the next attempt resumes from its length instead of starting
        // over.
        if (!isCompleteFile(partialFile, file.timestamp)) {
            throw new IOException("Download stopped early; tap resume");
        }
        // A full-length file with the wrong hash is deleted, because resuming from it could never
        // pass the check.
        if (!file.languageCode.equalsIgnoreCase(sha256Hex(partialFile))) {
            partialFile.delete();
            throw new SecurityException("World voice verification failed");
        }
        replaceFile(partialFile, target);
    }

    /**
     * Rehashes every file in the directory before recording any hash, so the marker is written
     * only when the whole set checks out.
     */
    public static void writeVerifiedMarker(File directory) throws IOException, NoSuchAlgorithmException, JSONException {
        JSONObject marker = new JSONObject();
        marker.put("revision", MODEL_REVISION);
        marker.put("runtime", "sherpa-onnx-1.13.2");
        marker.put("license", "OpenRAIL-M");
        marker.put("installedAt", System.currentTimeMillis());
        for (TimestampedValue file : MODEL_FILES) {
            String hash = file.languageCode;
            File candidate = new File(directory, file.text);
            if (!isCompleteFile(candidate, file.timestamp) || !hash.equalsIgnoreCase(sha256Hex(candidate))) {
                throw new SecurityException("World voice verification failed");
            }
            // Each recorded key is the file name plus "Sha256", which isModelInstalled reads back
            // for the same file.
            marker.put(file.text + "Sha256", hash);
        }
        File destination = new File(directory, ".verified.json");
        try (FileOutputStream output = new FileOutputStream(destination)) {
            output.write(marker.toString().getBytes(StandardCharsets.UTF_8));
            // The marker is synced so it is durable on disk before the work folder is moved into
            // place.
            output.getFD().sync();
        }
    }

    private void replaceInstalledModel() throws IOException {
        ensureDirectory(modelDir.getParentFile());
        // The old install is deleted first so the rename into modelDir finds no existing target.
        deleteRecursively(modelDir);
        // The whole work folder, marker included, becomes the install in one replaceFile call.
        replaceFile(workDir, modelDir);
    }

    // Moves every file of the source tree into the destination tree, creating folders as needed.
    public static void moveRecursively(File source, File destination) throws IOException {
        // A directory's children are moved one by one. A plain file is handed to replaceFile.
        if (source.isDirectory()) {
            ensureDirectory(destination);
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("Could not read prepared voice files");
            }
            for (File child : children) {
                moveRecursively(child, new File(destination, child.getName()));
            }
            return;
        }
        replaceFile(source, destination);
    }

    public static boolean deleteRecursively(File file) {
        // A null or missing path counts as already deleted.
        if (file == null || !file.exists()) return true;
        boolean childrenDeleted = true;
        // Children are deleted first, since a directory must be empty before it can be deleted.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    childrenDeleted &= deleteRecursively(child);
                }
            }
        }
        // Deletion continues after a failed child, but the result is false if this path or any
        // child could not be deleted.
        return file.delete() && childrenDeleted;
    }

    public static void ensureDirectory(File directory) throws IOException {
        // isDirectory is checked again after a failed mkdirs, so a folder created by another
        // thread in the meantime is still accepted.
        if (directory != null && !directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Could not create voice folder");
        }
    }

    // Renames the file into place, falling back to a synced copy when renaming fails.
    public static void replaceFile(File source, File destination) throws IOException {
        // Any existing destination is removed first so the rename or copy does not meet an old
        // file.
        if (destination.exists() && !destination.delete()) {
            throw new IOException("Could not replace voice file");
        }
        // When the rename fails, the bytes are copied and synced, and then the source is deleted
        // so no duplicate is left behind.
        if (!source.renameTo(destination)) {
            try (FileInputStream input = new FileInputStream(source);
                 FileOutputStream output = new FileOutputStream(destination)) {
                byte[] buffer = new byte[128 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.getFD().sync();
            }
            if (!source.delete()) {
                throw new IOException("Could not finish voice file");
            }
        }
    }

    /**
     * Streams the file through SHA-256 in 128 KiB chunks, so large model files are hashed without
     * being loaded whole.
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[128 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters. Callers compare with
        // equalsIgnoreCase.
        StringBuilder builder = new StringBuilder(64);
        for (byte b : digest.digest()) {
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static String readSmallTextFile(File file) throws IOException {
        // Files over 16 KiB are refused before any bytes are read.
        if (!file.isFile() || file.length() > 16 * 1024) {
            throw new IOException("Voice file is invalid");
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream input = new FileInputStream(file)) {
            int offset = 0;
            // A read may return fewer bytes than asked for, so reading repeats until the buffer is
            // full or the stream ends.
            while (offset < bytes.length) {
                int read = input.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
            // A file that shrank while being read ends short and is reported as incomplete.
            if (offset != bytes.length) throw new IOException("Voice file is incomplete");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void pauseDownload() {
        // Without a running download there is nothing to pause, and the call does nothing, not
        // even notify.
        if (!downloading) return;
        cancelRequested.set(true);
        HttpURLConnection connection = activeConnection;
        // Disconnecting makes a blocked read on the worker throw. The worker's next cancellation
        // check turns that error into a pause.
        if (connection != null) connection.disconnect();
        // The paused status is shown at once. The worker sets it again when it actually stops.
        statusText = "Paused - progress saved";
        notifyListener();
    }

    public void setListener(ResultCallback callback) {
        // The new listener gets the current state at once rather than waiting for the next change.
        listener = callback;
        notifyListener();
    }

    public void notifyListener() {
        ResultCallback callback = listener;
        // The listener is copied first, so clearing it in close does not affect a post already
        // queued. The state is read on the main thread when the post runs.
        if (callback != null) handler.post(() -> callback.onResult(currentState()));
    }

    public ProgressState currentState() {
        boolean ready = isModelInstalled();
        boolean enabled = hasEnoughMemory();
        // The memory gate overrides every other status, and an installed model overrides the
        // stored status text.
        String status = enabled ? (ready ? "Ready on this phone" : statusText)
                : "World voice needs a 64-bit phone with at least 4 GB RAM";
        // While not installed, the percentage is the larger of the on-disk estimate and the last
        // live value.
        return new ProgressState(enabled, ready, downloading,
                ready ? 100 : Math.max(savedProgressPercent(), progressPercent), status, 0);
    }

    @Override
    public void close() {
        // closed is set before pausing, so the stopped worker reports "Not downloaded" rather than
        // the paused status.
        closed = true;
        pauseDownload();
        listener = null;
        // shutdownNow interrupts the worker, and no new tasks are accepted after this, so the
        // downloader cannot be restarted once closed.
        executor.shutdownNow();
    }
}
