/*
 * Downloads, verifies and installs an on-device voice model, made of a bzip2 tar archive plus a
 * separate vocoder file, and posts progress snapshots to a listener on the main thread.
 * startDownload checks RAM, 64-bit support, network metering and free storage before handing work
 * to the single-thread executor. downloadFile resumes each file from a ".partial" copy with an
 * HTTP Range request and keeps it only at its exact size and SHA-256. installModel re-verifies
 * both files, extracts into a staging folder under path, link, count and size limits, writes a
 * marker and moves the folder into place. pauseDownload and close set cancelRequested, and
 * checkCancelled turns that into an exception on the worker.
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
import java.io.BufferedOutputStream;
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

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import tar.TarArchiveEntry;
import tar.TarArchiveReader;

public final class VoiceModelManager2 implements AutoCloseable {
    private static final String MODEL_ID = "zipvoice-zh-en-v1";
    private static final String MODEL_DIRECTORY =
        "sherpa-onnx-zipvoice-distill-int8-zh-en-emilia";
    private static final String MODEL_ARCHIVE_SHA256 =
        "77219c8b40f4ee8d73a7f902305ff6c1128ef9b54461c41b4ca6ed890b6c2803";
    /**
     * These expected byte counts serve both as exact-size checks and as the progress denominator;
     * together they total 163,320,194 bytes.
     */
    private static final long MODEL_ARCHIVE_SIZE_BYTES = 109_162_785L;
    private static final String VOCODER_SHA256 =
        "bcb3b970e384161c4d634f0bb9e999ff1c471b34c9bc0b1049a5014065ed3cc0";
    private static final long VOCODER_SIZE_BYTES = 54_157_409L;
    /**
     * Limit on tar entries read during extraction; reaching the 8,001st entry aborts installation.
     */
    private static final int MAX_ARCHIVE_ENTRIES = 8_000;
    /**
     * Free space required before a download starts: 163,320,194 × 3 + 268,435,456 = 758,396,038
     * bytes.
     */
    private static final long REQUIRED_MODEL_DARK_BYTES =
        ((MODEL_ARCHIVE_SIZE_BYTES + VOCODER_SIZE_BYTES) * 3L) + (256L * 1_048_576L);
    /**
     * Cap on the combined declared and written size of extracted entries: 805,306,368 bytes.
     */
    private static final long MAX_EXTRACTED_MODEL_BYTES = 768L * 1_048_576L;
    private static final int CONNECT_TIMEOUT_MS = 20_000;
    private static final int READ_TIMEOUT_MS = 30_000;

    public final Context appContext;
    /**
     * State snapshots are posted to the main looper through this handler, whatever thread calls
     * publishState.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker serialises model jobs; close interrupts it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(12));
    /**
     * Set by pauseDownload and close, cleared by startDownload, and read by checkCancelled between
     * chunks and entries.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public final File modelsDir;
    public final File workDir;
    /**
     * Holds a connection only while a request is open, so pauseDownload on another thread can
     * disconnect it and unblock a pending read.
     */
    public volatile HttpURLConnection connection;
    /**
     * While null, publishState does nothing.
     */
    public volatile CallbackDispatcher listener;

    public volatile boolean downloading;
    public volatile boolean closed;
    public volatile int progress;
    public volatile String status = "Not downloaded";

    public VoiceModelManager2(Context context) {
        appContext = context.getApplicationContext();
        modelsDir = new File(appContext.getFilesDir(), "dw_voice_models");
        workDir = new File(modelsDir, MODEL_ID + "-work");
        // The initial status reflects what is already on disk, so a model installed earlier shows
        // as ready without being fetched again.
        if (isModelReady()) status = "Ready on this phone";
        else if (!hasEnoughRam()) status = "Cloned voice needs a phone with at least 6 GB RAM";
    }

    /**
     * A null directory is a no-op. The second isDirectory check accepts a folder that appeared
     * between the first check and mkdirs.
     */
    public static void ensureDirectory(File directory) throws IOException {
        if (directory != null && !directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Could not create voice folder");
        }
    }

    /**
     * Serves as a presence test for required model files; a zero-length file counts as missing.
     */
    public static boolean hasNonEmptyFile(File directory, String name) {
        File file = new File(directory, name);
        return file.isFile() && file.length() > 0L;
    }

    /**
     * Streams the file in 64 KiB blocks, so large models are hashed without being loaded whole.
     * Returns 64 lowercase hex digits, which callers compare case-insensitively.
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[64 * 1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
        }
        StringBuilder hex = new StringBuilder(64);
        for (byte value : digest.digest()) {
            hex.append(String.format(Locale.US, "%02x", value & 0xff));
        }
        return hex.toString();
    }

    /**
     * Directories are recreated and each file goes through copyFile. An unreadable directory
     * listing raises an IOException instead of silently copying nothing.
     */
    public static void copyRecursive(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            ensureDirectory(destination);
            File[] children = source.listFiles();
            if (children == null) {
                throw new IOException("Could not read prepared voice files");
            }
            for (File child : children) {
                copyRecursive(child, new File(destination, child.getName()));
            }
            return;
        }
        copyFile(source, destination);
    }

    /**
     * Deletes children before their parent and keeps going after a failure. Returns false if any
     * delete failed; a null or missing file counts as already deleted.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) return true;
        boolean deletedChildren = true;
        File[] children;
        if (file.isDirectory() && (children = file.listFiles()) != null) {
            for (File child : children) {
                deletedChildren &= deleteRecursive(child);
            }
        }
        return file.delete() && deletedChildren;
    }

    /**
     * Only acts while downloading. Disconnecting makes a blocked read on the worker fail, and the
     * flag makes checkCancelled throw, so bytes already in the ".partial" file remain for a later
     * resume.
     */
    public final void pauseDownload() {
        if (!downloading) return;
        cancelRequested.set(true);
        HttpURLConnection active = connection;
        if (active != null) active.disconnect();
        status = "Paused - progress saved";
        publishState();
    }

    /**
     * Bytes counted toward progress for one file: the finished file if it exists, otherwise its
     * ".partial" sibling, capped at the expected size. A missing partial gives 0 because
     * File.length returns 0.
     */
    public static long partialLength(File destination, long expectedSize) {
        if (destination.isFile()) return Math.min(expectedSize, destination.length());
        File partial = new File(
            destination.getParentFile(),
            destination.getName() + ".partial");
        return Math.min(expectedSize, partial.length());
    }

    /**
     * Maps downloaded bytes across both files onto 0–97%. For example, 81,660,097 of 163,320,194
     * bytes gives 81,660,097 × 97 / 163,320,194 = 48%. Negative input is treated as 0.
     */
    public final void updateProgress(long downloadedBytes) {
        long total = MODEL_ARCHIVE_SIZE_BYTES + VOCODER_SIZE_BYTES;
        long safeBytes = Math.max(0, downloadedBytes);
        int percent = (int) Math.min(97L, safeBytes * 97L / total);
        progress = Math.max(0, Math.min(100, percent));
        status = "Downloading " + progress + "%";
        publishState();
    }

    /**
     * Builds the snapshot on the calling thread and posts it; a null listener skips both steps.
     */
    public final void publishState() {
        if (listener == null) return;
        ProgressState state = buildState();
        mainHandler.post(new StateUpdateTask(this, state));
    }

    /**
     * Recomputes progress from files on disk, so it survives restarts: 100 once installed,
     * otherwise the same 0–97 scale that updateProgress uses.
     */
    public final int computeProgressPercent() {
        if (isModelReady()) return 100;
        long downloaded =
            partialLength(new File(workDir, "zipvoice.tar.bz2"), MODEL_ARCHIVE_SIZE_BYTES)
                + partialLength(new File(workDir, "vocos_24khz.onnx"), VOCODER_SIZE_BYTES);
        long total = MODEL_ARCHIVE_SIZE_BYTES + VOCODER_SIZE_BYTES;
        return (int) Math.min(97L, downloaded * 97L / total);
    }

    /**
     * Each check that fails only sets a status and publishes it. A closed, busy or
     * already-installed manager just republishes. Low RAM, an unconfirmed metered network and too
     * little free space each stop the start. A metered network proceeds only when the caller
     * passes true.
     */
    public final void startDownload(boolean userConfirmedLargeDownload) {
        if (closed || downloading || isModelReady()) {
            publishState();
            return;
        }
        if (!hasEnoughRam()) {
            status = "Cloned voice needs a phone with at least 6 GB RAM";
            publishState();
            return;
        }
        if (isMeteredNetwork() && !userConfirmedLargeDownload) {
            status = "Waiting for Wi-Fi";
            publishState();
            return;
        }
        // StatFs measures the volume that holds the app's files folder, where the models directory
        // lives.
        StatFs storage = new StatFs(appContext.getFilesDir().getAbsolutePath());
        if (storage.getAvailableBytes() < REQUIRED_MODEL_DARK_BYTES) {
            status = "Free at least 750 MB to prepare the voice";
            publishState();
            return;
        }
        // Cleared before the worker starts, so a pause left over from an earlier run does not
        // cancel this one at its first check.
        cancelRequested.set(false);
        downloading = true;
        // Seeding progress from bytes already on disk lets a resumed download show its earlier
        // percentage and pick the "Resuming" wording.
        progress = computeProgressPercent();
        status = computeProgressPercent() > 0 ? "Resuming download" : "Starting download";
        publishState();
        // Work continues on the executor thread; this method returns immediately.
        executor.execute(new StateUpdateTask(this));
    }

    /**
     * Label precedence is low RAM, then ready, then the stored status. Progress is 100 when ready;
     * otherwise it is the larger of the on-disk and in-memory values.
     */
    public final ProgressState buildState() {
        boolean ready = isModelReady();
        boolean canClone = hasEnoughRam();
        String label = !canClone ? "Cloned voice needs a phone with at least 6 GB RAM"
            : ready ? "Ready on this phone" : status;
        int visibleProgress = ready ? 100 : Math.max(computeProgressPercent(), progress);
        return new ProgressState(
            canClone,
            ready,
            downloading,
            visibleProgress,
            label,
            1);
    }

    /**
     * completedBase is added to this file's byte count, so progress spans both files. At most one
     * HTTP request is made. A stream that ends short throws and keeps the partial for resuming,
     * while a hash mismatch deletes it.
     */
    public final void downloadFile(
        String source,
        File destination,
        long expectedSize,
        String expectedSha256,
        long completedBase) throws IOException, NoSuchAlgorithmException, ProcessingException2 {
        checkCancelled();
        // A destination already present with the right size and hash skips the network entirely.
        if (destination.isFile()
            && destination.length() == expectedSize
            && expectedSha256.equalsIgnoreCase(sha256Hex(destination))) {
            updateProgress(completedBase + expectedSize);
            return;
        }
        File partial = new File(destination.getParentFile(), destination.getName() + ".partial");
        // A partial longer than the expected size cannot be a prefix of the file, so it is
        // discarded.
        if (partial.length() > expectedSize) partial.delete();
        // A partial of exactly the right size may be a finished download that was never moved; it
        // is promoted if its hash matches and deleted otherwise.
        if (partial.length() == expectedSize) {
            if (expectedSha256.equalsIgnoreCase(sha256Hex(partial))) {
                moveFile(partial, destination);
                updateProgress(completedBase + expectedSize);
                return;
            }
            partial.delete();
        }

        // This is 0 when no partial exists, and then no Range header is sent.
        long downloadedBytes = partial.length();
        URL url = new URL(source);
        HttpURLConnection opened = (HttpURLConnection) url.openConnection();
        connection = opened;
        opened.setConnectTimeout(CONNECT_TIMEOUT_MS);
        opened.setReadTimeout(READ_TIMEOUT_MS);
        opened.setInstanceFollowRedirects(true);
        // Identity encoding keeps the offsets in the Range and Content-Range headers aligned with
        // the bytes written to disk.
        opened.setRequestProperty("Accept-Encoding", "identity");
        opened.setRequestProperty("User-Agent", "DW-Eagle-Communicator-Android");
        if (downloadedBytes > 0) {
            opened.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
        }
        int responseCode = opened.getResponseCode();
        // Appending needs a 206 reply to a ranged request. Any other reply deletes the partial,
        // and the output is then opened for overwriting from byte 0.
        boolean append = downloadedBytes > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL;
        if (downloadedBytes > 0 && !append) {
            partial.delete();
            downloadedBytes = 0;
        }
        // Checked after the reset above, so an error status also discards any partial bytes.
        if (responseCode != 200 && responseCode != 206) {
            throw new IOException("Voice download returned HTTP " + responseCode);
        }
        // The reply must start at the requested offset. For a 1,000-byte partial, the header must
        // begin with "bytes 1000-"; otherwise appending would misplace the data.
        if (append) {
            String expectedRange = "bytes " + downloadedBytes + "-";
            String actualRange = opened.getHeaderField("Content-Range");
            if (actualRange == null
                || !actualRange.toLowerCase(Locale.US).startsWith(expectedRange)) {
                throw new IOException("The download source did not honor resume safely");
            }
        }
        try {
            try (InputStream input = new BufferedInputStream(opened.getInputStream());
                 FileOutputStream output = new FileOutputStream(partial, append)) {
                byte[] buffer = new byte[64 * 1024];
                long totalBytes = downloadedBytes;
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    checkCancelled();
                    totalBytes += bytesRead;
                    // Counting starts from the resumed offset, so a server that sends more than
                    // the expected total aborts before the excess is written.
                    if (totalBytes > expectedSize) {
                        throw new IOException("Voice file is larger than its signed manifest");
                    }
                    output.write(buffer, 0, bytesRead);
                    updateProgress(completedBase + totalBytes);
                }
                // Flushes to storage before the length and hash checks below.
                output.getFD().sync();
            }
        } finally {
            // Runs on success and failure alike, and clears the shared field so pauseDownload no
            // longer sees a finished request.
            opened.disconnect();
            connection = null;
        }
        // A pause that arrived during the last read is honoured here, before the file is accepted.
        checkCancelled();
        // A short file keeps its partial, so the next attempt resumes with a Range request.
        if (partial.length() != expectedSize) {
            throw new IOException("Download stopped early; tap resume");
        }
        if (!expectedSha256.equalsIgnoreCase(sha256Hex(partial))) {
            partial.delete();
            throw new SecurityException("Voice model verification failed");
        }
        moveFile(partial, destination);
    }

    /**
     * Removes any existing destination first, then tries a rename; if the rename fails, the bytes
     * are copied and the source is deleted.
     */
    public static void moveFile(File source, File destination) throws IOException {
        if (destination.exists() && !destination.delete()) {
            throw new IOException("Could not replace voice file");
        }
        if (source.renameTo(destination)) return;
        copyFile(source, destination);
        if (!source.delete()) throw new IOException("Could not finish voice file move");
    }

    /**
     * Creates the parent folder, overwrites any existing destination and syncs before closing.
     */
    public static void copyFile(File source, File destination) throws IOException {
        ensureDirectory(destination.getParentFile());
        try (InputStream input = new BufferedInputStream(new FileInputStream(source));
             FileOutputStream output = new FileOutputStream(destination)) {
            byte[] buffer = new byte[64 * 1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.getFD().sync();
        }
    }

    /**
     * Both files are checked for exact size and hash before anything is extracted. The final
     * folder is replaced only after every required file and the marker exist in staging.
     */
    public final void installModel(File archive, File vocoder)
        throws IOException, NoSuchAlgorithmException, ProcessingException2, JSONException {
        if (archive.length() != MODEL_ARCHIVE_SIZE_BYTES
            || !MODEL_ARCHIVE_SHA256.equalsIgnoreCase(sha256Hex(archive))) {
            throw new SecurityException("Voice model verification failed");
        }
        if (vocoder.length() != VOCODER_SIZE_BYTES
            || !VOCODER_SHA256.equalsIgnoreCase(sha256Hex(vocoder))) {
            throw new SecurityException("Voice model verification failed");
        }
        File staging = new File(modelsDir, MODEL_ID + "-extract");
        // Leftovers from an interrupted install are removed so they cannot satisfy the
        // required-file checks.
        deleteRecursive(staging);
        ensureDirectory(staging);
        // The trailing separator makes the prefix test reject a sibling folder such as one named
        // "zipvoice-zh-en-v1-extract2".
        String stagingRoot = staging.getCanonicalPath() + File.separator;
        long extractedBytes = 0L;
        int extractedEntries = 0;

        try (BufferedInputStream rawInput =
                 new BufferedInputStream(new FileInputStream(archive));
             BZip2CompressorInputStream bzip2Input =
                 new BZip2CompressorInputStream(rawInput);
             TarArchiveReader reader =
                 new TarArchiveReader(bzip2Input)) {
            TarArchiveEntry entry;
            while ((entry = reader.getNextEntry()) != null) {
                checkCancelled();
                extractedEntries++;
                if (extractedEntries > MAX_ARCHIVE_ENTRIES) {
                    throw new IOException("Voice archive has too many files");
                }
                // Backslashes are normalised so that backslash-separated names meet the same
                // prefix rule.
                String name = entry.name.replace('\\', '/');
                // Every entry must sit inside the expected top-level folder, which is then
                // stripped. The folder entry itself (an empty remainder) and anything under
                // test_wavs/ are skipped.
                if (!name.startsWith(MODEL_DIRECTORY + "/")) {
                    throw new SecurityException("Voice archive path is invalid");
                }
                String relativeName = name.substring(MODEL_DIRECTORY.length() + 1);
                if (relativeName.isEmpty() || relativeName.startsWith("test_wavs/")) continue;
                // Tar type flags '2' (symbolic link) and '1' (hard link)
                if (entry.type == '2'
                    || entry.type == '1') {
                    throw new SecurityException("Voice archive links are not allowed");
                }
                File output = new File(staging, relativeName);
                // Canonical paths resolve ".." segments, so a name like "a/../../x" fails this
                // check.
                if (!output.getCanonicalPath().startsWith(stagingRoot)) {
                    throw new SecurityException("Voice archive path escaped its folder");
                }
                if (entry.isDirectory()) {
                    ensureDirectory(output);
                    continue;
                }
                // Type 0 or '0' is a regular file; '5' or a trailing slash marks a directory
                if (entry.type != 0 && entry.type != '0'
                    && (entry.type == '5'
                    || entry.name.endsWith("/"))) {
                    continue;
                }
                // Declared sizes are charged to the budget before writing; a negative size counts
                // as 0.
                extractedBytes += Math.max(0, entry.size);
                if (extractedBytes > MAX_EXTRACTED_MODEL_BYTES) {
                    throw new IOException("Voice archive expands beyond its limit");
                }
                ensureDirectory(output.getParentFile());
                try (BufferedOutputStream destination =
                         new BufferedOutputStream(new FileOutputStream(output))) {
                    byte[] buffer = new byte[64 * 1024];
                    long entryBytes = 0L;
                    int bytesRead;
                    while ((bytesRead = reader.read(buffer)) != -1) {
                        entryBytes += bytesRead;
                        // Stops an entry that carries more data than its header states. The second
                        // test adds the bytes of earlier entries to the bytes written so far for
                        // this one.
                        if (entryBytes > entry.size
                            || extractedBytes - entry.size + entryBytes > MAX_EXTRACTED_MODEL_BYTES) {
                            throw new IOException("Voice archive entry exceeds its declared size");
                        }
                        destination.write(buffer, 0, bytesRead);
                    }
                }
            }
        }

        // The vocoder is copied rather than moved into the model folder, where isModelReady
        // expects it.
        copyFile(vocoder, new File(staging, "vocos_24khz.onnx"));
        // Missing or empty files abort the install before any marker is written.
        if (!hasNonEmptyFile(staging, "encoder.int8.onnx")
            || !hasNonEmptyFile(staging, "decoder.int8.onnx")
            || !hasNonEmptyFile(staging, "tokens.txt")
            || !hasNonEmptyFile(staging, "lexicon.txt")
            || !hasNonEmptyFile(staging, "espeak-ng-data/phondata")) {
            throw new IOException("Voice model archive is incomplete");
        }
        // The marker records the expected hashes. isModelReady treats the install as complete only
        // when these hashes match, and the marker is written last.
        JSONObject marker = new JSONObject();
        marker.put("archiveSha256", MODEL_ARCHIVE_SHA256);
        marker.put("vocoderSha256", VOCODER_SHA256);
        marker.put("runtime", "sherpa-onnx-1.13.2");
        marker.put("languages", "English,Chinese");
        File markerFile = new File(staging, ".verified.json");
        byte[] markerBytes = marker.toString().getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream output = new FileOutputStream(markerFile)) {
            output.write(markerBytes);
            output.getFD().sync();
        }
        // The previous install is removed before the rename; if the rename fails, the staging tree
        // is copied and then deleted.
        File finalDirectory = new File(modelsDir, MODEL_ID);
        deleteRecursive(finalDirectory);
        if (!staging.renameTo(finalDirectory)) {
            copyRecursive(staging, finalDirectory);
            deleteRecursive(staging);
        }
    }

    /**
     * Ready means a marker whose hashes match the current constants, plus all six required files
     * present and non-empty. Changing either hash constant therefore invalidates existing
     * installs.
     */
    public final boolean isModelReady() {
        File directory = new File(modelsDir, MODEL_ID);
        File marker = new File(directory, ".verified.json");
        if (!marker.isFile()) return false;
        try (FileInputStream input = new FileInputStream(marker)) {
            // Reads at most 16 KiB. An unreadable file or malformed JSON falls through to the
            // catch and reports not ready.
            byte[] bytes = new byte[(int) Math.min(marker.length(), 16 * 1024)];
            int read = input.read(bytes);
            String json = read <= 0 ? "" : new String(bytes, 0, read, StandardCharsets.UTF_8);
            JSONObject object = new JSONObject(json);
            if (!MODEL_ARCHIVE_SHA256.equalsIgnoreCase(object.optString("archiveSha256"))
                || !VOCODER_SHA256.equalsIgnoreCase(object.optString("vocoderSha256"))) {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
        return hasNonEmptyFile(directory, "encoder.int8.onnx")
            && hasNonEmptyFile(directory, "decoder.int8.onnx")
            && hasNonEmptyFile(directory, "tokens.txt")
            && hasNonEmptyFile(directory, "lexicon.txt")
            && hasNonEmptyFile(directory, "espeak-ng-data/phondata")
            && hasNonEmptyFile(directory, "vocos_24khz.onnx");
    }

    /**
     * An unknown state counts as metered: no service, no active network or no capabilities all
     * return true. If the capability query throws, the system's own metered flag decides.
     */
    public final boolean isMeteredNetwork() {
        ConnectivityManager manager =
            (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return true;
        try {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null
                : manager.getNetworkCapabilities(network);
            return capabilities == null
                || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        } catch (Exception ignored) {
            return manager.isActiveNetworkMetered();
        }
    }

    /**
     * Requires a 64-bit ABI and at least 5,500,000,000 bytes of total memory; a missing service
     * also fails the check.
     */
    public final boolean hasEnoughRam() {
        ActivityManager manager =
            (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        if (manager == null || Build.SUPPORTED_64_BIT_ABIS.length == 0) return false;
        manager.getMemoryInfo(memory);
        return memory.totalMem >= 5_500_000_000L;
    }

    /**
     * Lets long loops stop by exception: closing, a pause request or interruption by shutdownNow
     * all throw ProcessingException2.
     */
    public final void checkCancelled() throws ProcessingException2 {
        if (!closed && !cancelRequested.get() && !Thread.currentThread().isInterrupted()) return;
        throw new ProcessingException2();
    }

    /**
     * closed is set first so the worker's next checkCancelled throws. pauseDownload publishes its
     * paused state before the listener is dropped, and shutdownNow then interrupts the worker.
     */
    @Override
    public final void close() {
        closed = true;
        pauseDownload();
        listener = null;
        executor.shutdownNow();
    }
}
