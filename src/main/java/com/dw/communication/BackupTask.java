/*
 * Manages offline text-to-speech voice packs on the device. It covers a fixed catalogue of voices,
 * HTTPS downloads into resumable partial files, SHA-256 verification, installation of a bundled
 * phoneme runtime archive, and the on-disk checks that decide whether a voice is ready.
 * startDownload runs gatekeeping checks, claims the single busy slot through tryStartDownload and
 * queues work on a one-thread executor, while downloadFile and downloadFromMirrors fill a
 * per-voice .download folder that installVoice and installRuntime turn into final folders. Every
 * stage stores a status text per voice and posts an ImportOptions snapshot to the listener on the
 * main thread. Installs are always built in a scratch folder with .verified.json written last, so
 * anything lacking that marker counts as absent.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import tar.TarArchiveEntry;
import tar.TarArchiveReader;

/**
 * Holds the shared download state for one owner and has to be closed when done: close marks it
 * cancelled for good, stops the executor and drops the listener, after which tryStartDownload and
 * startDownload refuse every voice.
 */
public final class BackupTask implements AutoCloseable {

    /**
     * Catalogue of every offline voice, filled once in the static initializer and wrapped as
     * unmodifiable; its order is the order seen in getLanguages, getVoicesForLanguage and
     * getInstalledVoices.
     */
    public static final List VOICES;
    /**
     * Expected SHA-256 of the bundled runtime archive; it is checked after the asset is copied,
     * written into the runtime's .verified.json, and also recorded per voice, so a voice installed
     * against a different runtime stops counting as installed.
     */
    private static final String ESPEAK_RUNTIME_SHA256 =
            "d997efe298c5c61f4a4d778d05050f60a03d997b7537c6edd42ca595f8d8af77";
    /**
     * Exact byte length of the runtime archive; the copy aborts as soon as the running total
     * passes it, and a shorter result fails the check after the copy.
     */
    private static final long ESPEAK_RUNTIME_BYTES = 7277118L;

    public final Context context;
    /**
     * Root of the per-voice folders: <id> holds an installed voice, <id>.download the files being
     * fetched and <id>.install a voice being assembled.
     */
    public final File packsDir;
    /**
     * Final runtime folder; its scratch sibling espeak-v1-extract shares the same parent, so the
     * closing renameTo normally stays inside one directory.
     */
    public final File runtimeDir;
    /**
     * Used only to deliver status snapshots on the main thread, since downloads report from the
     * executor thread.
     */
    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so queued download jobs run strictly one after another; close calls
     * shutdownNow on it, which interrupts the running job.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(
                    new NamedThreadFactory(5));
    /**
     * Per-download stop flag: set by pauseDownload, cleared by tryStartDownload when the next
     * download claims the slot, and polled through checkCancelled.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Latest human-readable status per voice id; buildStatus shows it whenever the voice is not
     * installed and the text is not blank.
     */
    public final Map statusMessages = Collections.synchronizedMap(new HashMap());
    public final SharedPreferences prefs;
    /**
     * Receiver of status snapshots; while it is null, postStatus posts nothing.
     */
    public volatile ResultListener2 listener;
    /**
     * Connection currently streaming in downloadFile, kept so pauseDownload on another thread can
     * disconnect it and unblock the read; downloadFile clears it only when it still points to its
     * own connection.
     */
    public volatile HttpURLConnection connection;
    /**
     * busy and activeId together mark the one voice being downloaded; they are set only in
     * tryStartDownload and cleared only in releaseDownload, both synchronized.
     */
    public volatile boolean busy;
    /**
     * Permanent stop flag set by close; unlike cancelRequested it is never cleared.
     */
    public volatile boolean cancelled;
    public volatile String activeId = "";
    public volatile boolean active;
    /**
     * Live percentage for the active voice: 0 to 97 while bytes arrive and 98 while preparing;
     * buildStatus uses it only for the voice holding the busy slot.
     */
    public volatile int progressPercent;
    /**
     * Mirror host that last served a file successfully, loaded from preferences at construction
     * and used to reorder mirror URLs.
     */
    public volatile String preferredHost = "";

    /**
     * Only paths and the saved host are set up here; no folder is created until a download or
     * install calls ensureDirectory.
     */
    public BackupTask(Context context) {
        // Keeps the application context, so this long-lived object does not hold on to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(
                "dw_voice_sources", Context.MODE_PRIVATE);
        preferredHost = prefs.getString("preferred_host", "");
        packsDir = new File(this.context.getFilesDir(), "dw_voice_packs");
        runtimeDir = new File(
                this.context.getFilesDir(), "dw_voice_runtime/espeak-v1");
    }

    /**
     * Collects distinct languages in catalogue order; the LinkedHashSet drops repeats such as the
     * five English voices while keeping the first position. Sanskrit is inserted right after Hindi
     * because getVoicesForLanguage answers Sanskrit requests with the Hindi voices.
     */
    public static List getLanguages() {
        LinkedHashSet languages = new LinkedHashSet();
        for (ModelPack voice : (List<ModelPack>) VOICES) {
            final String normalizedLanguage =
                    voice.repository;
            languages.add(normalizedLanguage);
            if ("Hindi".equalsIgnoreCase(normalizedLanguage)) {
                languages.add("Sanskrit");
            }
        }
        return Collections.unmodifiableList(
                new ArrayList(languages));
    }

    /**
     * Saves the host of a URL that worked. A malformed URL yields an empty host and nothing
     * changes, and the excluded default host is never stored, so only an alternative mirror is
     * learned. apply writes the preference asynchronously.
     */
    public final void rememberHost(String value) {
        String newHost;
        try {
            newHost =
                    new URL(value).getHost();
        } catch (Exception ignored) {
            newHost = "";
        }
        if (!newHost.isEmpty()
                && !newHost.equalsIgnoreCase("huggingface.co")) {
            preferredHost = newHost;
            prefs.edit().putString("preferred_host", newHost).apply();
        }
    }

    /**
     * Linear search by exact id; null, unknown ids and the empty activeId used while idle all
     * return null.
     */
    public static ModelPack findVoice(String id) {
        if (id != null) {
            for (ModelPack voice : (List<ModelPack>) VOICES) {
                if (voice.id.equals(id)) {
                    return voice;
                }
            }
        }
        return null;
    }

    /**
     * Compares size only, with no hash; used for quick readiness checks and as a cheap first test
     * before hashing a file.
     */
    public static boolean hasFileOfSize(File file, long expectedSize) {
        return file.isFile() && file.length() == expectedSize;
    }

    /**
     * Builds a catalogue entry whose files sit in one shared repository, with both ModelPack
     * boolean flags set to true; the model and config paths are relative to that repository.
     */
    public static ModelPack createPiperVoice(
            String id, String language, String display, int priority,
            String modelPath, long modelSize, String modelSha256,
            String configPath, long configSize, String configSha256) {
        return new ModelPack(
                id, language, display, priority, "rhasspy/piper-voices",
                true, true, modelPath, modelSize, modelSha256, configPath,
                configSize, configSha256);
    }

    /**
     * Matches case-insensitively after trimming; null becomes an empty string, which matches no
     * voice and gives an empty list. Sanskrit is mapped to Hindi, the same pairing getLanguages
     * uses.
     */
    public static List<ModelPack> getVoicesForLanguage(String language) {
        String requestedLanguage =
                language == null ? "" : language.trim();
        if ("Sanskrit".equalsIgnoreCase(requestedLanguage)) {
            requestedLanguage = "Hindi";
        }
        ArrayList<ModelPack> voices = new ArrayList<ModelPack>();
        for (ModelPack voice : (List<ModelPack>) VOICES) {
            if (voice.repository.equalsIgnoreCase(requestedLanguage)) {
                voices.add(voice);
            }
        }
        return Collections.unmodifiableList(voices);
    }

    /**
     * Moves source onto target. The old target is deleted first because File.renameTo is not
     * guaranteed to overwrite; if the rename still fails, for example across file systems, the
     * bytes are copied and the source deleted. Checked IOExceptions leave unchecked through
     * sneakyThrow.
     */
    public static void replaceFile(File source, File target) {
        try {
            if (target.exists() && !target.delete()) {
                throw new IOException("Could not replace voice file");
            }
            if (!source.renameTo(target)) {
                copyFile(source, target);
                if (!source.delete()) {
                    throw new IOException("Could not finish voice file move");
                }
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Succeeds when the folder already exists or is created; the second isDirectory test covers
     * the folder appearing between the first check and mkdirs. A null dir is ignored.
     */
    public static void ensureDirectory(File dir) throws IOException {
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Could not create voice folder");
        }
    }
    /**
     * Overwrites target and calls sync on the descriptor before closing, so the data reaches
     * storage before any later rename or marker file depends on it.
     */
    public static void copyFile(File source, File target) throws IOException {
        ensureDirectory(target.getParentFile());
        try (InputStream input =
                new BufferedInputStream(new FileInputStream(source));
                FileOutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[65_536];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.getFD().sync();
        }
    }

    /**
     * Streams the whole file through SHA-256 and returns 64 lowercase hex characters; callers
     * compare with equalsIgnoreCase, so catalogue hashes in either case match. A missing file
     * throws FileNotFoundException, rethrown unchecked.
     */
    public static String sha256Hex(File file) {
        try {
            MessageDigest sha256Message =
                    MessageDigest.getInstance("SHA-256");
            try (InputStream fileInputStream =
                    new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[131_072];
                int count;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    sha256Message.update(buffer, 0, count);
                }
            }
            StringBuilder hex =
                    new StringBuilder(64);
            for (byte sha256 : sha256Message.digest()) {
                hex.append(String.format(Locale.US, "%02x", sha256 & 0xff));
            }
            return hex.toString();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Appends one length-delimited protobuf record (tag 114) holding a key/value pair.
    public static void writeMetadataEntry(
            FileOutputStream output, String key, String value)
            throws IOException {
        final byte[] keyBytes =
                key.getBytes(StandardCharsets.UTF_8);
        final byte[] valueBytes =
                value.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record =
                new ByteArrayOutputStream(
                        keyBytes.length + valueBytes.length + 8);
        // 0x0a and 0x12 are protobuf tags for fields 1 and 2 with wire type 2 (length-delimited),
        // so the inner record carries the key and then the value, each preceded by its byte
        // length.
        record.write(0x0a);
        writeVarint(record, keyBytes.length);
        record.write(keyBytes);
        record.write(0x12);
        writeVarint(record, valueBytes.length);
        record.write(valueBytes);
        byte[] entry = record.toByteArray();
        // 114 is (14 << 3) | 2, field 14 length-delimited, and fits one varint byte; protobuf
        // parsers merge concatenated data and append repeated fields, so bytes written after an
        // existing message add one more field-14 entry. Example: key n_speakers and value 1 give
        // an inner record of 1+1+10+1+1+1 = 15 bytes, so the output is 0x72, 0x0f and those 15
        // bytes.
        writeVarint(output, 114);
        writeVarint(output, entry.length);
        output.write(entry);
    }

    // Writes an unsigned protobuf varint.
    public static void writeVarint(OutputStream output, long value)
            throws IOException {
        // Emits seven bits at a time, lowest first, with the high bit set on every byte but the
        // last. Example: 300 has bits above the low seven, so 0xAC (44 | 0x80) is written,
        // remaining becomes 2 and the loop ends by writing 0x02. The unsigned shift lets a
        // negative value finish after ten bytes instead of looping forever.
        long remaining = value;
        while ((remaining & ~0x7fL) != 0L) {
            output.write((int) ((remaining & 0x7fL) | 0x80L));
            remaining >>>= 7;
        }
        output.write((int) remaining);
    }

    /**
     * Writes UTF-8 text over any old content and syncs, so a marker written last is on storage
     * before its folder is renamed into place.
     */
    public static void writeTextFile(File file, String value)
            throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(value.getBytes(StandardCharsets.UTF_8));
            output.getFD().sync();
        }
    }

    /**
     * Builds a UI snapshot for one voice. Progress is 100 when installed, the live progressPercent
     * when this voice holds the busy slot, and otherwise a value computed from files on disk, so a
     * paused voice still shows how far it got.
     */
    public final ImportOptions buildStatus(ModelPack voice) {
        // A null voice still yields a snapshot, so callers can show the unavailable state without
        // a null check of their own.
        if (voice == null) {
            return new ImportOptions(
                    null, hasEnoughMemory(), false, false, 0,
                    "Voice unavailable");
        }
        final boolean currentVoicePresent =
                isInstalled(voice);
        final boolean currentVoiceBusy =
                busy && voice.id.equals(activeId);
        final String visibleDetail;
        if (currentVoicePresent) {
            visibleDetail = "Ready on this phone";
        } else {
            final String voiceStatus =
                    (String) statusMessages.get(voice.id);
            visibleDetail = voiceStatus == null
                    || voiceStatus.trim().isEmpty()
                    ? "Not downloaded" : voiceStatus;
        }
        return new ImportOptions(
                voice, hasEnoughMemory(), currentVoicePresent,
                currentVoiceBusy,
                currentVoicePresent ? 100
                        : currentVoiceBusy ? progressPercent
                                : getProgressPercent(voice),
                visibleDetail);
    }
    public final File getVoiceDir(ModelPack voice) {
        return new File(packsDir, voice.id);
    }

    /**
     * Staging folder for downloaded and partial files; prepareVoice deletes it once the voice is
     * installed.
     */
    public final File getDownloadDir(ModelPack voice) {
        return new File(packsDir, voice.id + ".download");
    }
    /**
     * Requires a device reporting at least one 64-bit ABI and total RAM of at least 3,500,000,000
     * bytes; with no ActivityManager the answer is false.
     */
    public final boolean hasEnoughMemory() {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);
        if (activityManager == null
                || Build.SUPPORTED_64_BIT_ABIS.length == 0) {
            return false;
        }
        ActivityManager.MemoryInfo info =
                new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.totalMem >= 3_500_000_000L;
    }

    /**
     * Fallback when a folder rename fails: mirrors directories and copies each file with copyFile.
     * An unreadable folder, where listFiles returns null, throws instead of quietly yielding a
     * partial copy.
     */
    public static void copyRecursively(File source, File target) throws IOException {
        if (source.isDirectory()) {
            ensureDirectory(target);
            final File[] children =
                    source.listFiles();
            if (children == null) {
                throw new IOException("Could not read prepared voice files");
            }
            for (File child : children) {
                copyRecursively(
                        child,
                        new File(target, child.getName()));
            }
            return;
        }
        copyFile(source, target);
    }

    /**
     * Finishes a voice whose files are already staged in its .download folder. Each required file
     * must either be final with the catalogue size and hash, or be a complete .partial with that
     * size and hash, which is then promoted; anything else throws SecurityException. The runtime
     * and voice are then installed, the staging folder removed and isInstalled returned; checked
     * failures from the install steps leave unchecked.
     */
    public final boolean prepareVoice(ModelPack voice) {
        if (!hasEnoughMemory()) {
            throw new IllegalStateException(
                    "Offline voices need a 64-bit phone with at least 4 GB RAM");
        }
        final File downloadDirectory =
                getDownloadDir(voice);
        // requiredFiles supplies the name, size and hash of every file this voice needs.
        for (VoiceFile file : (List<VoiceFile>) voice.files()) {
            final String expectedName = file.name;
            final long expectedBytes = file.size;
            final String expectedSha256 = file.sha256;
            final File finalFile =
                    new File(downloadDirectory, expectedName);
            final boolean finalReady =
                    hasFileOfSize(finalFile, expectedBytes)
                    && expectedSha256.equalsIgnoreCase(
                            sha256Hex(finalFile));
            if (finalReady) {
                continue;
            }
            File partialFile =
                    new File(downloadDirectory, expectedName.concat(
                            ".partial"));
            // Unlike downloadFile, a short partial here is an error rather than something to
            // resume, since no network fetch happens in this path.
            if (!hasFileOfSize(partialFile, expectedBytes)
                    || !expectedSha256.equalsIgnoreCase(
                            sha256Hex(partialFile))) {
                throw new SecurityException(
                        "A backup voice file failed verification");
            }
            replaceFile(partialFile, finalFile);
        }
        statusMessages.put(
                voice.id, "Preparing voice on this phone");
        // 98 sits above the 97 cap of download progress, so the UI shows preparation as a step
        // after all bytes have arrived.
        progressPercent = 98;
        postStatus(buildStatus(voice));
        installRuntime();
        installVoice(voice, downloadDirectory);
        // Staged files are deleted only after installVoice has moved the finished folder into
        // place; an earlier failure leaves them for another attempt.
        deleteRecursively(downloadDirectory);
        statusMessages.put(voice.id, "Ready on this phone");
        return isInstalled(voice);
    }

    /**
     * Installs the bundled phoneme data once. The asset is copied to a .partial archive under a
     * running size cap, checked against the expected size and hash, unpacked into a scratch folder
     * under strict entry rules, marked with .verified.json and moved over runtimeDir. Returns at
     * once when isRuntimeInstalled already holds.
     */
    public final void installRuntime() {
        try {
            if (isRuntimeInstalled()) {
                return;
            }
            final File finalDirectory =
                    runtimeDir;
            File parentDirectory =
                    finalDirectory.getParentFile();
            ensureDirectory(parentDirectory);
            File archive =
                    new File(parentDirectory,
                            "espeak-ng-data.tar.bz2.partial");
            // The archive is first copied out of the app assets so it can be hashed as a whole
            // file before any of it is unpacked.
            try (InputStream input =
                        new BufferedInputStream(
                                context.getAssets().open("voice/espeak-ng-data.tar.bz2"));
                    FileOutputStream output =
                            new FileOutputStream(archive, false)) {
                byte[] buffer = new byte[65_536];
                int count;
                long total = 0L;
                while ((count = input.read(buffer)) != -1) {
                    // Checked per 64 KiB chunk, so a pause, close or interruption stops the copy
                    // promptly.
                    checkCancelled();
                    total += count;
                    if (total > ESPEAK_RUNTIME_BYTES) {
                        throw new SecurityException(
                                "Voice runtime is larger than expected");
                    }
                    output.write(buffer, 0, count);
                }
                output.getFD().sync();
            }
            // Size is tested first so a wrong-length file is rejected without hashing; the
            // rejected archive is deleted.
            if (archive.length() != ESPEAK_RUNTIME_BYTES
                    || !ESPEAK_RUNTIME_SHA256.equalsIgnoreCase(sha256Hex(archive))) {
                archive.delete();
                throw new SecurityException("Voice runtime verification failed");
            }

            File extractDirectory =
                    new File(parentDirectory,
                            "espeak-v1-extract");
            // Clears leftovers of an earlier interrupted extraction before anything is written
            // into the folder.
            deleteRecursively(extractDirectory);
            ensureDirectory(extractDirectory);
            // The trailing separator makes the later prefix test exact: without it a path such as
            // espeak-v1-extract2/x would also pass as lying under the root.
            final String rootPath =
                    extractDirectory.getCanonicalPath() + File.separator;
            try (BufferedInputStream archiveInput =
                            new BufferedInputStream(new FileInputStream(archive));
                    BZip2CompressorInputStream bzip2Input =
                            new BZip2CompressorInputStream(archiveInput);
                    TarArchiveReader tar =
                            new TarArchiveReader(bzip2Input)) {
                // These counters bound a malformed archive: at most 1,000 entries and 32 MiB
                // (33,554,432 bytes) of declared file content.
                int entryCount = 0;
                long expandedBytes = 0L;
                TarArchiveEntry entry;
                while ((entry = tar.getNextEntry()) != null) {
                    checkCancelled();
                    entryCount++;
                    if (entryCount > 1_000) {
                        throw new IOException("Voice runtime has too many files");
                    }
                    // Backslashes are normalised, so every entry must sit under espeak-ng-data/
                    // whichever separator the archive used; absolute names fail the prefix test
                    // below.
                    String name = entry.name.replace('\\', '/');
                    boolean rootEntry = name.equals("espeak-ng-data");
                    if (!rootEntry && !name.startsWith("espeak-ng-data/")) {
                        throw new SecurityException("Voice runtime path is invalid");
                    }
                    // Tar type '2' is a symbolic link, '1' a hard link.
                    if (entry.type == '2'
                            || entry.type == '1') {
                        throw new SecurityException(
                                "Voice runtime links are not allowed");
                    }
                    File target =
                            new File(extractDirectory, name);
                    // Canonicalising resolves .. segments, so a name like espeak-ng-data/../../x
                    // that passed the prefix check is still rejected here.
                    if (!target.getCanonicalPath().startsWith(rootPath)) {
                        throw new SecurityException(
                                "Voice runtime path escaped its folder");
                    }
                    // isDirectory is TarArchiveEntry's own test; such entries only create folders and
                    // write nothing.
                    if (entry.isDirectory()) {
                        ensureDirectory(target);
                        continue;
                    }
                    // Regular file unless typed as a directory ('5') or named with a trailing slash.
                    boolean file =
                            entry.type == 0
                                    || entry.type == '0'
                                    || (entry.type != '5'
                                            && !entry.name.endsWith("/"));
                    if (!file) {
                        continue;
                    }
                    // A negative declared size adds nothing to the running total and cannot lower
                    // it; the per-entry check below then refuses any bytes for that entry.
                    final long entrySize =
                            Math.max(0L, entry.size);
                    expandedBytes += entrySize;
                    if (expandedBytes > 32L * 1024L * 1024L) {
                        throw new IOException(
                                "Voice runtime expands beyond its limit");
                    }
                    ensureDirectory(target.getParentFile());
                    try (BufferedOutputStream output =
                            new BufferedOutputStream(new FileOutputStream(target))) {
                        byte[] buffer = new byte[65_536];
                        int count;
                        long writtenForEntry = 0L;
                        // tar.read is drained until it returns -1, taken as the end of the current
                        // entry's data; more bytes than the header declared abort the install.
                        while ((count = tar.read(buffer)) != -1) {
                            writtenForEntry += count;
                            if (writtenForEntry > entry.size) {
                                throw new IOException(
                                        "Voice runtime entry exceeds its size");
                            }
                            output.write(buffer, 0, count);
                        }
                    }
                }
            }

            // A non-empty phondata file is the completeness test shared with isRuntimeInstalled.
            if (!hasContent(new File(extractDirectory, "espeak-ng-data/phondata"))) {
                throw new IOException("Voice runtime is incomplete");
            }
            JSONObject verified = new JSONObject();
            verified.put("sha256", ESPEAK_RUNTIME_SHA256);
            // The marker is written only after extraction succeeded; without it isRuntimeInstalled
            // stays false, so a half-built folder is never used.
            writeTextFile(new File(extractDirectory, ".verified.json"), verified.toString());
            // The old runtime is removed before the rename because renameTo may fail onto an
            // existing folder; the copy fallback handles a rename that still fails.
            deleteRecursively(finalDirectory);
            if (!extractDirectory.renameTo(finalDirectory)) {
                copyRecursively(extractDirectory, finalDirectory);
                deleteRecursively(extractDirectory);
            }
            // The verified archive is kept until the new runtime is in place and only then
            // deleted; the result of delete is not checked.
            archive.delete();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Single cancellation test for all long loops: close sets cancelled, pauseDownload sets
     * cancelRequested and shutdownNow interrupts the worker. downloadFromMirrors rethrows the
     * resulting CancelledVoiceDownload instead of trying another mirror.
     */
    public final void checkCancelled() throws CancelledVoiceDownload {
        if (cancelled || cancelRequested.get() || Thread.currentThread().isInterrupted()) {
            throw new CancelledVoiceDownload();
        }
    }

    /**
     * Claims the one download slot atomically and returns false when closed, when the voice is
     * null, when another download holds the slot or when the voice is already installed. Clearing
     * cancelRequested keeps a pause from an earlier run from stopping this one.
     */
    public final synchronized boolean tryStartDownload(ModelPack voice) {
        if (cancelled || voice == null || busy || isInstalled(voice)) {
            return false;
        }
        busy = true;
        activeId = voice.id;
        cancelRequested.set(false);
        return true;
    }

    /**
     * Does nothing while idle. Otherwise it raises the stop flag and disconnects the live
     * connection, which makes a blocked read in downloadFile fail at once. The .partial file stays
     * on disk, so the next run resumes with a Range request; busy is left for releaseDownload to
     * clear.
     */
    public final void pauseDownload() {
        if (busy) {
            cancelRequested.set(true);
            final HttpURLConnection activeConnection =
                    connection;
            if (activeConnection != null) {
                activeConnection.disconnect();
            }
            final ModelPack voice =
                    findVoice(activeId);
            if (voice != null) {
                statusMessages.put(voice.id, "Paused - progress saved");
                postStatus(buildStatus(voice));
            }
        }
    }

    /**
     * Runs cheap checks in order before claiming the slot: closed, null or already installed, then
     * memory, then a metered network without permission, then free space. Each refusal stores and
     * posts a status but leaves busy unset; only after tryStartDownload succeeds is the job
     * queued.
     */
    public final void startDownload(ModelPack voice, boolean mobileDataAllowed) {
        if (cancelled || voice == null || isInstalled(voice)) {
            if (voice != null) {
                postStatus(buildStatus(voice));
            }
            return;
        }
        if (!hasEnoughMemory()) {
            statusMessages.put(
                    voice.id,
                    "Offline voices need a 64-bit phone with at least 4 GB RAM");
            postStatus(buildStatus(voice));
            return;
        }
        final boolean meteredNetwork =
                isMeteredNetwork();
        if (meteredNetwork && !mobileDataAllowed) {
            statusMessages.put(voice.id, "Waiting for Wi-Fi");
            postStatus(buildStatus(voice));
            return;
        }
        // Free space must cover twice the voice size, a staged copy plus an installed copy, and a
        // fixed margin. Example: a 60,000,000-byte voice needs 120,000,000 + 175,049,278 =
        // 295,049,278 bytes, shown as Free at least 281 MB.
        long requiredFreeBytes = voice.totalSize() * 2L + 175049278L;
        StatFs statFs = new StatFs(context.getFilesDir().getAbsolutePath());
        if (statFs.getAvailableBytes() < requiredFreeBytes) {
            double requiredMb = requiredFreeBytes / (1024.0 * 1024.0);
            statusMessages.put(
                    voice.id,
                    "Free at least " + String.format(Locale.US, "%.0f MB", requiredMb)
                            + " to add this voice");
            postStatus(buildStatus(voice));
            return;
        }
        if (!tryStartDownload(voice)) {
            postStatus(buildStatus(voice));
            return;
        }
        // Starting progress is read from files already on disk, so a resumed download reports
        // Resuming download together with its earlier percentage.
        progressPercent = getProgressPercent(voice);
        statusMessages.put(
                voice.id, progressPercent > 0 ? "Resuming download" : "Starting download");
        postStatus(buildStatus(voice));
        try {
            executor.execute(
                    new DispatchRunnable2(this, voice, 22));
        } catch (RuntimeException rejected) {
            releaseDownload(voice);
            statusMessages.put(
                    voice.id, "Voice download could not start");
            postStatus(buildStatus(voice));
        }
    }

    /**
     * Leans towards metered: no ConnectivityManager, no active network or no capabilities all
     * count as metered, so without permission a download waits for an unmetered link. If the
     * capability query throws, the older isActiveNetworkMetered answer is used.
     */
    public final boolean isMeteredNetwork() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        try {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities capabilities =
                    network == null
                            ? null
                            : manager.getNetworkCapabilities(network);
            return capabilities == null
                    || !capabilities.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        } catch (Exception ignored) {
            return manager.isActiveNetworkMetered();
        }
    }

    /**
     * Estimates progress from disk: for each required file the final file's size, or else its
     * .partial size, each capped at the expected size. The sum is scaled to 0–97 so 100 stays
     * reserved for installed. Example: 500 of 1,000 bytes gives 500 × 97 / 1,000 = 48; Math.max(1,
     * …) keeps a zero total from dividing by zero.
     */
    public final int getProgressPercent(ModelPack voice) {
        if (isInstalled(voice)) {
            return 100;
        }
        final File downloadDirectory = getDownloadDir(voice);
        long downloadedBytes = 0L;
        for (VoiceFile file : (List<VoiceFile>) voice.files()) {
            File target = new File(downloadDirectory, file.name);
            final long expectedBytes =
                    file.size;
            if (target.isFile()) {
                downloadedBytes += Math.min(expectedBytes, target.length());
            } else {
                File partialFile = new File(target.getParentFile(), target.getName() + ".partial");
                downloadedBytes += Math.min(expectedBytes, partialFile.length());
            }
        }
        return (int) Math.min(97L, downloadedBytes * 97L / Math.max(1L, voice.totalSize()));
    }

    /**
     * Each call runs the full isInstalled check, marker reads included, for every catalogue voice.
     */
    public final int countInstalledVoices() {
        int installed = 0;
        for (ModelPack voice : (List<ModelPack>) VOICES) {
            if (isInstalled(voice)) {
                installed++;
            }
        }
        return installed;
    }

    /**
     * Same test as countInstalledVoices; the result keeps catalogue order and cannot be modified.
     */
    public final List getInstalledVoices() {
        ArrayList installed = new ArrayList();
        for (ModelPack voice : (List<ModelPack>) VOICES) {
            if (isInstalled(voice)) {
                installed.add(voice);
            }
        }
        return Collections.unmodifiableList(installed);
    }

    /**
     * A voice counts as installed only when .verified.json records the catalogue model and config
     * hashes and the current runtime hash, model.onnx has the recorded byte count, the extra files
     * and config have their catalogue sizes, tokens.txt is non-empty and the runtime is installed.
     * Any read or parse error, including a marker above 16,384 bytes, means not installed. Only
     * sizes are compared here, never file hashes.
     */
    public final boolean isInstalled(ModelPack voice) {
        if (voice == null) {
            return false;
        }
        long runtimeBytes = voice.modelSize;
        final File voiceDirectory =
                getVoiceDir(voice);
        File verificationFile =
                new File(voiceDirectory, ".verified.json");
        if (!verificationFile.isFile()) {
            return false;
        }
        try {
            JSONObject verified =
                    new JSONObject(readTextFile(verificationFile, 16_384));
            // The marker's hashes must match the current catalogue, so changing a catalogue hash
            // makes an older install count as missing.
            if (!voice.modelChecksum
                    .equalsIgnoreCase(verified.optString("modelSha256"))
                    || !voice.configChecksum
                    .equalsIgnoreCase(verified.optString("configSha256"))
                    || !ESPEAK_RUNTIME_SHA256.equalsIgnoreCase(
                            verified.optString("runtimeSha256"))) {
                return false;
            }
            // A preconverted model is copied unchanged, so its size must equal the catalogue size;
            // otherwise metadata was appended and it must be strictly larger. The default -1 for a
            // missing key fails both branches.
            long verifiedRuntimeBytes = verified.optLong("runtimeModelBytes", -1L);
            if ((voice.preconverted
                    ? verifiedRuntimeBytes != runtimeBytes
                    : verifiedRuntimeBytes <= runtimeBytes)
                    || !hasFileOfSize(
                            new File(voiceDirectory, "model.onnx"),
                            verifiedRuntimeBytes)) {
                return false;
            }
            for (VoiceFile file : (List<VoiceFile>) voice.extraFiles) {
                if (!hasFileOfSize(new File(voiceDirectory, file.name), file.size)) {
                    return false;
                }
            }
        } catch (Exception ignored) {
            return false;
        }
        // The config is checked by catalogue size only, and tokens.txt only for being non-empty.
        return hasFileOfSize(new File(voiceDirectory, "model.onnx.json"),
                voice.configSize)
                && hasContent(new File(voiceDirectory, "tokens.txt"))
                && isRuntimeInstalled();
    }
    
    /**
     * Trusts the marker rather than rehashing: the folder counts only if .verified.json parses
     * within 8,192 bytes, names the expected archive hash and phondata is non-empty.
     */
    public final boolean isRuntimeInstalled() {
        File verificationFile = new File(runtimeDir, ".verified.json");
        if (!verificationFile.isFile()
                || !hasContent(new File(runtimeDir, "espeak-ng-data/phondata"))) {
            return false;
        }
        try {
            JSONObject verified = new JSONObject(readTextFile(verificationFile, 8_192));
            return ESPEAK_RUNTIME_SHA256.equalsIgnoreCase(
                    verified.optString("sha256"));
        } catch (Exception ignored) {
            return false;
        }
    }
    /**
     * Reads the installed config, up to 131,072 bytes, into synthesis settings. Missing inference
     * values fall back to 0.667, 0.8 and 1.0. Only an espeak phoneme type is accepted, or pinyin
     * for voices whose usesPinyin is true; anything else throws IOException, and the last argument
     * is true only for espeak.
     */
    public final InferenceConfig loadInferenceConfig(ModelPack voice)
            throws IOException, JSONException {
        final File configFile =
                new File(getVoiceDir(voice), "model.onnx.json");
        final JSONObject configTextContent =
                new JSONObject(readTextFile(configFile, 131_072));
        final JSONObject inference =
                configTextContent.optJSONObject("inference");
        final String phonemeType =
                configTextContent.optString("phoneme_type", "espeak");
        String normalizedPhonemeType =
                phonemeType == null ? "" : phonemeType.trim();
        boolean mandarinPhonemes =
                voice.usesPinyin()
                && "pinyin".equalsIgnoreCase(normalizedPhonemeType);
        if (phonemeType == null
                || (!"espeak".equalsIgnoreCase(normalizedPhonemeType)
                        && !mandarinPhonemes)) {
            throw new IOException(
                    "This voice package needs an unsupported speech frontend");
        }
        return new InferenceConfig(
                (float) (inference == null
                        ? 0.667d
                        : inference.optDouble("noise_scale", 0.667d)),
                (float) (inference == null
                        ? 0.8d
                        : inference.optDouble("noise_w", 0.8d)),
                (float) (inference == null
                        ? 1.0d
                        : inference.optDouble("length_scale", 1.0d)),
                "espeak".equalsIgnoreCase(phonemeType));
    }

    /**
     * Returns the three rule files as absolute paths joined by commas, in the order phone, date,
     * number; a null voice or one without pinyin gets an empty string. The files are not checked
     * for existence here.
     */
    public final String getFstPaths(ModelPack voice) {
        if (voice == null || !voice.usesPinyin()) {
            return "";
        }
        final File voiceDirectory =
                getVoiceDir(voice);
        return new File(voiceDirectory, "phone.fst").getAbsolutePath()
                + "," + new File(voiceDirectory, "date.fst").getAbsolutePath()
                + "," + new File(voiceDirectory, "number.fst").getAbsolutePath();
    }

    /**
     * Frees the slot only for the voice that holds it, so a late call for another voice cannot
     * clear an active download.
     */
    public final synchronized void releaseDownload(ModelPack voice) {
        if (voice == null || !voice.id.equals(activeId)) {
            return;
        }
        busy = false;
        activeId = "";
    }

    /**
     * Replays the active voice's current status at once, so a newly attached listener does not
     * wait for the next progress change.
     */
    public final void setListener(ResultListener2 nextListener) {
        listener = nextListener;
        final ModelPack voice = findVoice(activeId);
        if (voice != null) {
            postStatus(buildStatus(voice));
        }
    }

    /**
     * The snapshot is built on the caller's thread and delivered later on the main thread;
     * listener is tested here, at posting time.
     */
    public final void postStatus(ImportOptions nextStatus) {
        if (listener != null) {
            mainHandler.post(
                    new DispatchRunnable2(this, nextStatus, 23));
        }
    }

    /**
     * Order matters: cancelled is set first so tryStartDownload refuses new work, pauseDownload
     * disconnects the live transfer, the listener is dropped so no further posts happen, and
     * shutdownNow interrupts the worker so checkCancelled ends its loops.
     */
    @Override
    public final void close() {
        active = false;
        cancelled = true;
        pauseDownload();
        listener = null;
        executor.shutdownNow();
    }

    /**
     * Rejects a missing file or one longer than limit before reading, so an oversized marker or
     * config never reaches the JSON parser. The length is read for the check, and the loop reads
     * whatever is present.
     */
    public static String readTextFile(File file, int limit) throws IOException {
        if (!file.isFile() || file.length() > limit) {
            throw new IOException("Voice file is invalid");
        }
        try (FileInputStream fileInputStream = new FileInputStream(file); ByteArrayOutputStream output = new ByteArrayOutputStream((int) file.length())) {
            byte[] buffer = new byte[8_192];
            int count;
            while ((count = fileInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static boolean hasContent(File file) {
        return file.isFile() && file.length() > 0L;
    }

    /**
     * Returns true when nothing is left, and an absent or null target counts as success. Children
     * are deleted first; target.delete sits before the && so it is attempted even after a child
     * failed, and both results feed the return value.
     */
    public static boolean deleteRecursively(File target) {
        if (target == null || !target.exists()) {
            return true;
        }
        boolean deleted = true;
        if (target.isDirectory()) {
            final File[] children =
                    target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleted &= deleteRecursively(child);
                }
            }
        }
        deleted = target.delete() && deleted;
        return deleted;
    }

    /**
     * Pauses the transfer first if this voice is downloading, then deletes its installed, staging
     * and scratch install folders. The status reports failure when any of the three deletions left
     * something behind; the shared runtime is never removed here.
     */
    public final void removeVoice(ModelPack voice) {
        if (voice == null) {
            return;
        }
        if (busy && voice.id.equals(activeId)) {
            pauseDownload();
        }
        boolean removed = deleteRecursively(getVoiceDir(voice));
        removed &= deleteRecursively(getDownloadDir(voice));
        removed &= deleteRecursively(new File(packsDir, voice.id + ".install"));
        statusMessages.put(
                voice.id, removed ? "Not downloaded" : "Could not remove voice");
        postStatus(buildStatus(voice));
    }

    /**
     * Fetches one file into target.partial and renames it to target only after size and SHA-256
     * match. An existing partial is reused: too large means discard, exactly full means hash and
     * then finish or discard, and anything shorter resumes with a Range request.
     * completedBeforeFile offsets progress so several files report one combined percentage.
     */
    public final void downloadFile(
            long expectedBytes, long completedBeforeFile, ModelPack voice, File target,
            String urlValue, String expectedSha256) throws CancelledVoiceDownload, IOException {
        checkCancelled();
        ensureDirectory(target.getParentFile());
        final File partialFile =
                new File(target.getParentFile(), target.getName() + ".partial");
        final boolean partialPresent =
                partialFile.isFile();
        long existingBytes =
                partialPresent ? partialFile.length() : 0L;
        boolean resume = existingBytes > 0L;
        if (existingBytes > expectedBytes) {
            if (!partialFile.delete()) {
                throw new IOException(
                        "An old partial voice could not be replaced");
            }
            existingBytes = 0L;
            resume = false;
        }
        // A complete partial is hashed before any network access, so a finished file left by a
        // pause is accepted without reconnecting.
        if (existingBytes == expectedBytes) {
            if (expectedSha256.equalsIgnoreCase(sha256Hex(partialFile))) {
                replaceFile(partialFile, target);
                updateProgress(voice, completedBeforeFile + expectedBytes);
                return;
            }
            if (!partialFile.delete()) {
                throw new IOException(
                        "An invalid partial voice could not be replaced");
            }
            existingBytes = 0L;
            resume = false;
        }
        URL source = new URL(urlValue);
        // Only HTTPS sources are accepted, checked here and again after redirects.
        if (!"https".equalsIgnoreCase(source.getProtocol())) {
            throw new SecurityException("A secure voice source is required");
        }
        // Stored in the shared field as soon as it is opened, so pauseDownload can reach it from
        // that moment.
        HttpURLConnection http = (HttpURLConnection) source.openConnection();
        connection = http;
        http.setConnectTimeout(20_000);
        http.setReadTimeout(60_000);
        http.setInstanceFollowRedirects(true);
        // Identity encoding keeps byte counts and Range offsets in terms of the raw file rather
        // than a compressed stream.
        http.setRequestProperty("Accept-Encoding", "identity");
        http.setRequestProperty("User-Agent", "DW-Eagle-Communicator-Android");
        if (existingBytes > 0L) {
            http.setRequestProperty("Range", "bytes=" + existingBytes + "-");
        }
        int responseCode = http.getResponseCode();
        // Once getResponseCode has connected, getURL reflects the final address after redirects,
        // so a hop to plain HTTP is caught here.
        if (!"https".equalsIgnoreCase(http.getURL().getProtocol())) {
            http.disconnect();
            throw new SecurityException("The voice source redirected to an insecure address");
        }
        // Resuming needs both an existing partial and a 206 reply; a 2xx reply other than 206 is
        // treated as the whole file.
        resume = resume && responseCode == HttpURLConnection.HTTP_PARTIAL;
        if (responseCode < 200 || responseCode >= 300) {
            http.disconnect();
            throw new IOException(
                    util.StringFormatter.withNumber(responseCode,
                            "Voice source returned HTTP "));
        }
        // Content-Range must start at the same offset as the Range sent. Example: with 1,000,000
        // bytes on disk the header must begin with bytes 1000000-, otherwise appending would
        // misplace the data.
        if (resume) {
            String contentRange =
                    http.getHeaderField("Content-Range");
            String expectedPrefix =
                    "bytes " + existingBytes + "-";
            if (contentRange == null
                    || !contentRange.toLowerCase(Locale.US).startsWith(
                            expectedPrefix)) {
                http.disconnect();
                throw new SecurityException("Voice source returned an invalid resume range");
            }
        } else if (existingBytes > 0L) {
            if (!partialFile.delete()) {
                throw new IOException("The partial voice could not restart safely");
            }
            existingBytes = 0L;
        }

        try (InputStream input = new BufferedInputStream(
                http.getInputStream());
                FileOutputStream output = new FileOutputStream(partialFile, resume)) {
            byte[] buffer = new byte[131_072];
            int read;
            // transferred counts from the resume offset, so the size cap and progress both refer
            // to the whole file.
            long transferred = existingBytes;
            while ((read = input.read(buffer)) != -1) {
                if (read == 0) {
                    continue;
                }
                checkCancelled();
                transferred += read;
                if (transferred > expectedBytes) {
                    throw new SecurityException("Voice file is larger than expected");
                }
                output.write(buffer, 0, read);
                updateProgress(
                        voice,
                        completedBeforeFile + transferred);
            }
            output.getFD().sync();
        } finally {
            // The connection is always closed, and the shared field is cleared only if it still
            // refers to this connection, so a newer one stored meanwhile is kept.
            http.disconnect();
            if (connection == http) {
                connection = null;
            }
        }
        checkCancelled();
        // A short file after a clean end of stream stays as a partial for a later resume; only a
        // wrong hash deletes it.
        if (partialFile.length() != expectedBytes) {
            throw new IOException("Voice download stopped early; tap resume");
        }
        if (!expectedSha256.equalsIgnoreCase(sha256Hex(partialFile))) {
            partialFile.delete();
            throw new SecurityException("Voice model verification failed");
        }
        replaceFile(partialFile, target);
    }

    /**
     * Converts a byte count to the 0–97 download scale and posts it. Example: 31,768,000 of
     * 63,536,000 bytes gives 48; a negative count is treated as zero and a zero total as one.
     */
    public final void updateProgress(ModelPack voice, long bytesDownloaded) {
        progressPercent =
                (int) Math.min(
                        97L,
                        Math.max(0L, bytesDownloaded) * 97L / Math.max(1L, voice.totalSize()));
        statusMessages.put(
                voice.id, "Downloading " + progressPercent + "%");
        postStatus(buildStatus(voice));
    }

    /**
     * Builds the installed voice in <id>.install from staged files and moves it into place. Every
     * required file is re-hashed first. A preconverted voice has its model, config and extra files
     * copied as they are; otherwise metadata is appended to the model and tokens.txt is generated
     * from the config. .verified.json is written last, then the folder replaces any older install.
     */
    public final void installVoice(ModelPack voice, File downloadDirectory) {
        try {
            final File modelFile =
                    new File(downloadDirectory, "model.onnx");
            final File configFile =
                    new File(downloadDirectory, "model.onnx.json");
            final List requiredFiles =
                    voice.files();
            final boolean preconverted =
                    voice.preconverted;
            for (VoiceFile required : (List<VoiceFile>) requiredFiles) {
                final String fileName =
                        required.name;
                final long expectedBytes =
                        required.size;
                final String expectedSha256 =
                        required.sha256;
                final File file =
                        new File(downloadDirectory, fileName);
                if (!hasFileOfSize(file, expectedBytes)
                        || !expectedSha256.equalsIgnoreCase(sha256Hex(file))) {
                    throw new SecurityException("Voice model verification failed");
                }
            }
            final File installingDirectory = new File(
                    packsDir, voice.id + ".install");
            // Leftovers from an earlier failed install are removed so stale files cannot end up in
            // the new folder.
            deleteRecursively(installingDirectory);
            ensureDirectory(installingDirectory);
            File finalModel =
                    new File(installingDirectory, "model.onnx");
            if (preconverted) {
                copyFile(modelFile, finalModel);
            } else {
                JSONObject config =
                        new JSONObject(
                                readTextFile(configFile, 131_072));
                // audio and language are required sections, and getJSONObject throws when either
                // is missing, aborting the install; the espeak section is optional.
                JSONObject audio = config.getJSONObject("audio");
                JSONObject language = config.getJSONObject("language");
                JSONObject espeakConfig = config.optJSONObject("espeak");
                // LinkedHashMap keeps insertion order, so the records are appended to the model in
                // the order they are put here.
                final Map metadata = new LinkedHashMap();
                metadata.put("model_type", "vits");
                metadata.put("comment", "piper");
                // The language name falls back from name_english to code to Unknown.
                metadata.put(
                        "language",
                        language.optString(
                                "name_english",
                                language.optString("code", "Unknown")));
                // The voice name comes from the espeak section when present, otherwise from the
                // language code, or empty.
                metadata.put(
                        "voice",
                        espeakConfig == null
                                ? language.optString("code", "")
                                : espeakConfig.optString("voice", ""));
                metadata.put(
                        "has_espeak",
                        "espeak".equalsIgnoreCase(
                                config.optString("phoneme_type")) ? "1" : "0");
                // A num_speakers value below 1, or none at all, is written as 1.
                metadata.put(
                        "n_speakers",
                        Integer.toString(Math.max(1, config.optInt("num_speakers", 1))));
                // sample_rate is required; getInt throws when it is missing, aborting the install.
                metadata.put(
                        "sample_rate",
                        Integer.toString(audio.getInt("sample_rate")));

                ensureDirectory(finalModel.getParentFile());
                // The model is copied byte for byte, and the metadata records are then written to
                // the same stream after it.
                try (InputStream input =
                        new BufferedInputStream(new FileInputStream(modelFile));
                        FileOutputStream output = new FileOutputStream(finalModel, false)) {
                    byte[] buffer = new byte[131_072];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    for (java.util.Map.Entry metadataEntry : (Set<Map.Entry>) metadata.entrySet()) {
                        writeMetadataEntry(
                                output,
                                (String) ((java.util.Map.Entry) metadataEntry).getKey(),
                                (String) ((java.util.Map.Entry) metadataEntry).getValue());
                    }
                    output.getFD().sync();
                }
                // The new model must be larger than its source because metadata was appended;
                // isInstalled relies on the same rule for these voices.
                if (finalModel.length() <= modelFile.length()) {
                    throw new IOException("Voice metadata could not be prepared");
                }
            }
            copyFile(configFile, new File(installingDirectory, "model.onnx.json"));

            // Preconverted voices ship their extra files, tokens included; copyFile throws if any
            // is missing from staging.
            if (preconverted) {
                for (VoiceFile file : (List<VoiceFile>) voice.extraFiles) {
                    copyFile(
                            new File(downloadDirectory, file.name),
                            new File(installingDirectory, file.name));
                }
            } else {
                // tokens.txt is generated from phoneme_id_map: one line per label, holding the
                // label, a space and the first id of its array.
                File tokens = new File(installingDirectory, "tokens.txt");
                JSONObject config = new JSONObject(
                        readTextFile(configFile, 131_072));
                JSONObject phoneMap = config.getJSONObject("phoneme_id_map");
                ArrayList entries = new ArrayList();
                Iterator<String> keys = phoneMap.keys();
                while (keys.hasNext()) {
                    String label = keys.next();
                    // Each token occupies its own line, so a label containing a line break would
                    // corrupt the format and is refused.
                    if (label.contains("\n") || label.contains("\r")) {
                        throw new IOException("Voice token map is invalid");
                    }
                    JSONArray ids = phoneMap.getJSONArray(label);
                    // Labels mapped to an empty array are skipped; negative ids are rejected.
                    if (ids.length() == 0) {
                        continue;
                    }
                    int tokenId = ids.getInt(0);
                    if (tokenId < 0) {
                        throw new IOException("Voice token map is invalid");
                    }
                    entries.add(new LabelCount(label, tokenId));
                }
                // Fewer than 20 usable entries is treated as a broken map.
                if (entries.size() < 20) {
                    throw new IOException("Voice token map is incomplete");
                }
                // Entries are ordered by Comparator.comparingInt over the int key that
                // IntKeyComparator takes from each LabelCount.
                entries.sort(Comparator.comparingInt(new IntKeyComparator(3)));
                StringBuilder text = new StringBuilder(entries.size() * 7);
                for (LabelCount entry : (ArrayList<LabelCount>) entries) {
                    text.append(entry.label).append(' ').append(entry.count).append('\n');
                }
                writeTextFile(tokens, text.toString());
            }
            // These fields are what isInstalled later reads back; the runtime hash ties the voice
            // to the current runtime archive.
            JSONObject verified = new JSONObject();
            verified.put("modelSha256", voice.modelChecksum);
            verified.put("configSha256", voice.configChecksum);
            verified.put("runtimeSha256", ESPEAK_RUNTIME_SHA256);
            verified.put("runtimeModelBytes", finalModel.length());
            verified.put("runtimeModelSha256", sha256Hex(finalModel));
            verified.put("preconverted", preconverted);
            verified.put("repository", voice.owner);
            verified.put("installedAt", System.currentTimeMillis());
            writeTextFile(new File(installingDirectory, ".verified.json"), verified.toString());

            File finalDirectory = getVoiceDir(voice);
            // The old install is removed before the rename, and copyRecursively covers a rename
            // that still fails.
            deleteRecursively(finalDirectory);
            if (!installingDirectory.renameTo(finalDirectory)) {
                copyRecursively(installingDirectory, finalDirectory);
                deleteRecursively(installingDirectory);
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Fetches listings through ChatUtils and starts a peer transfer for the first voice_pack
     * listing with this voice's id and state 1. No match, or any exception while listing or
     * starting, becomes a failure result carrying a message instead of a thrown error.
     */
    public final TextFlags downloadFromBackup(ModelPack voice) {
        Context appContext = context;
        try {
            statusMessages.put(
                    voice.id, "Trying secure backup source");
            postStatus(buildStatus(voice));
            for (PeerModelInfo listing : (ArrayList<PeerModelInfo>) ChatUtils.fetchModelListings(appContext)) {
                if ("voice_pack".equals(listing.kind)
                        && voice.id.equals(listing.modelId)
                        && listing.version == 1) {
                    return PeerTransfers.startPeerDownload(
                            context,
                            new LanguagePackManager(appContext),
                            null,
                            this,
                            listing,
                            new ActivityCallbacks(this, voice),
                            true);
                }
            }
            return TextFlags.of("No signed-in backup source is online");
        } catch (Exception source) {
            return TextFlags.of(source.getMessage() == null ? "The backup source is unavailable" : source.getMessage());
        }
    }

    /**
     * Downloads one file by trying each mirror URL in turn. A destination that already has the
     * right size and hash only updates progress. On success the URL's host is remembered; a
     * cancellation is rethrown at once so no further mirror is tried, while any other failure
     * moves on to the next URL. When all fail, the last error's message is wrapped in an
     * IOException.
     */
    public final void downloadFromMirrors(
            long modelSize, long completedBeforeModel, ModelPack voice,
            File destination, String expectedSha256, String modelLabel) {
        try {
            if (destination.isFile()
                    && destination.length() == modelSize
                    && expectedSha256.equalsIgnoreCase(
                                sha256Hex(destination))) {
                updateProgress(
                        voice,
                        completedBeforeModel + modelSize);
                return;
            }

            final String configuredMirrors =
                    context.getString(R.string.dw_voice_model_mirrors);
            // Voices flagged chinaMirrorFirst use that preference regardless of region; otherwise
            // ChatUtils.isLikelyInChina decides.
            final boolean preferChinaMirrors =
                    voice.chinaMirrorFirst || ChatUtils.isLikelyInChina(context);
            ArrayList mirrorUrls =
                    new ArrayList(
                            ChatUtils.buildModelUrls(
                                    voice.owner, voice.branch, voice.fallbackBranch, modelLabel,
                                    voice.sherpaLayout, preferChinaMirrors,
                                    configuredMirrors));

            final String learnedHost =
                    preferredHost;
            // The list is reordered with a comparator built from the learned host only when one
            // has been saved; otherwise the order from buildModelUrls stands.
            if (learnedHost != null && !learnedHost.isEmpty()) {
                mirrorUrls.sort(
                        new VoiceOrHostComparator(learnedHost, 1));
            }
            Exception lastFailure = null;
            // checkCancelled before each attempt stops the loop after a pause even when the
            // previous failure was not a cancellation.
            for (Object url : mirrorUrls) {
                checkCancelled();
                try {
                    downloadFile(
                            modelSize, completedBeforeModel, voice,
                            destination, (String) url, expectedSha256);
                    rememberHost((String) url);
                    return;
                } catch (CancelledVoiceDownload cancelledVoiceDownload) {
                    throw cancelledVoiceDownload;
                } catch (Exception failure) {
                    lastFailure = failure;
                }
            }
            // With an empty URL list lastFailure stays null and the generic message is used.
            String detail = lastFailure == null || lastFailure.getMessage() == null
                    ? "No voice source is available" : lastFailure.getMessage();
            throw new IOException("Voice download paused. " + detail);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable, checked or not, leaves
        // unchanged; callers write throw sneakyThrow(e) so the compiler sees the branch end, and
        // the method never actually returns.
        throw (T) thrown;
    }

    static {
        // Catalogue order is the display order. Entries from createPiperVoice share one
        // repository; the two direct ModelPack entries name their own repositories, and the
        // Chinese entry also lists tokens, lexicon and three FST files with sizes and hashes as
        // extra files.
        VOICES =
                Collections.unmodifiableList(
                        Arrays.asList(
                                createPiperVoice(
                                        "en_GB-cori-medium", "English", "English 1", 1,
                                        "en/en_GB/cori/medium/en_GB-cori-medium.onnx",
                                        63_531_379L,
                                        "1899f98e5fb8310154f3c2973f4b8a929ba7245e722b3d3a85680b833d95f10d",
                                        "en/en_GB/cori/medium/en_GB-cori-medium.onnx.json",
                                        4_966L,
                                        "e262c16d7f192f69d4edd6b4ef8a5915379e67495fcc402f1ab15eeb33da3d36"),
                                createPiperVoice(
                                        "en_US-joe-medium", "English", "English 2", 1,
                                        "en/en_US/joe/medium/en_US-joe-medium.onnx",
                                        63_201_294L,
                                        "58afce0321b8d9c46d7cdf9c16500cc55a793b4220212dba6b70fb788b3baf06",
                                        "en/en_US/joe/medium/en_US-joe-medium.onnx.json",
                                        4_794L,
                                        "3d6d5410b3795cb1950595247ef8f06190719e6fdbfa3a2356d8ec368e1aad33"),
                                createPiperVoice(
                                        "en_US-ljspeech-medium", "English", "English 3", 1,
                                        "en/en_US/ljspeech/medium/en_US-ljspeech-medium.onnx",
                                        63_531_379L,
                                        "6f52a751e2349abe7a76735eb09dc1875298c77ea2342ffd2fef79ff81b87f22",
                                        "en/en_US/ljspeech/medium/en_US-ljspeech-medium.onnx.json",
                                        4_972L,
                                        "141d612cc0a95ed7efc1ca936b845c2364967f2e9217c5dbfcf69fc4d6c65860"),
                                createPiperVoice(
                                        "en_GB-alba-medium", "English", "Alba", 1,
                                        "en/en_GB/alba/medium/en_GB-alba-medium.onnx",
                                        63_201_294L,
                                        "401369c4a81d09fdd86c32c5c864440811dbdcc66466cde2d64f7133a66ad03b",
                                        "en/en_GB/alba/medium/en_GB-alba-medium.onnx.json",
                                        4_888L,
                                        "aa965a2f02ecced632c2694e1fc72bbff6d65f265fab567ca945918c73dd89f4"),
                                createPiperVoice(
                                        "en_US-libritts_r-medium", "English", "Studio", 8,
                                        "en/en_US/libritts_r/medium/en_US-libritts_r-medium.onnx",
                                        78_580_914L,
                                        "10bb85e071d616fcf4071f369f1799d0491492ab3c5d552ec19fb548fac13195",
                                        "en/en_US/libritts_r/medium/en_US-libritts_r-medium.onnx.json",
                                        20_123L,
                                        "b471dc60d2d8335e819c393d196d6fbf792817f40051257b269878505bc9afb3"),
                                new ModelPack(
                                        "zh_CN-chaowen-medium", "Chinese", "Chaowen", 1,
                                        "example-user/vits-piper-zh_CN-chaowen-medium",
                                        "430ecaf3f99385508293860c1ae883a4120c71af",
                                        false, false,
                                        "zh_CN-chaowen-medium.onnx",
                                        63_222_141L,
                                        "1cb646ea826a6ee73e329ea06319fb8d459da8a35be6c1ba30210387deb3bc55",
                                        "zh_CN-chaowen-medium.onnx.json",
                                        2_927L,
                                        "a6bb2caafa0645642f13cbf7e2f6fbbb16fded66e51109fc26d622f6472fa16f",
                                        true,
                                        Arrays.asList(
                                                new VoiceFile(
                                                        485L, "tokens.txt", "tokens.txt",
                                                        "e9e6d2838a2676749adbf0376c4cf3c3cd28eb27ed953dcc2adcab8db3c33ba7"),
                                                new VoiceFile(
                                                        2_064_505L, "lexicon.txt", "lexicon.txt",
                                                        "003e76f89fec389ec109b557f47cc315a1ac31a99091f0cc9d15949f9024416b"),
                                                new VoiceFile(
                                                        88_630L, "phone.fst", "phone.fst",
                                                        "1ac2b6fa56b1442320c4de7db08353bab8963a2b57f365eebcdd3a2d3562f8d7"),
                                                new VoiceFile(
                                                        59_154L, "date.fst", "date.fst",
                                                        "eb8aa079ae3cb81d8f4404992f39d61a0cb990947512b5b8d1e54d1f6980e718"),
                                                new VoiceFile(
                                                        64_482L, "number.fst", "number.fst",
                                                        "743f402181fcfebf76cc2f0546b71fa26476e626fbe4e460fb7b4c3a7a8bd5bd"))),
                                createPiperVoice(
                                        "hi_IN-rohan-medium", "Hindi", "Rohan", 1,
                                        "hi/hi_IN/rohan/medium/hi_IN-rohan-medium.onnx",
                                        62_950_044L,
                                        "b65dc80fb34d9dcd1cf684cb297966a34983bbc93bb1696fe207f32b0b33a091",
                                        "hi/hi_IN/rohan/medium/hi_IN-rohan-medium.onnx.json",
                                        5_041L,
                                        "07b9ae19bd0bac7fbbc99f7ee69c91245eb5470e926632c31fc0c50ba653c817"),
                                new ModelPack(
                                        "ta_IN-rasa_female-medium", "Tamil", "Rasa", 1,
                                        "example-org/piper-ta_IN-rasa_female-medium",
                                        false, false,
                                        "ta_IN-rasa_female-medium.onnx",
                                        63_511_037L,
                                        "1befd7c4034429cecf3143d5eab4810b29833420aedb951bef4092779d074d59",
                                        "ta_IN-rasa_female-medium.onnx.json",
                                        7_091L,
                                        "e49a5f947bfe64bc232d9f900a163b3b771b812780fd8efe0d411a3d8f4b4ee2"),
                                createPiperVoice(
                                        "ml_IN-arjun-medium", "Malayalam", "Arjun", 1,
                                        "ml/ml_IN/arjun/medium/ml_IN-arjun-medium.onnx",
                                        62_950_044L,
                                        "e881130516a874306972a07dcf262e6900140430c5658131121744a80ef3f11b",
                                        "ml/ml_IN/arjun/medium/ml_IN-arjun-medium.onnx.json",
                                        5_044L,
                                        "2804f070954e56545e88101b70331d444402187899d0a6ff03e5d44bee813245"),
                                createPiperVoice(
                                        "ml_IN-meera-medium", "Malayalam", "Meera", 1,
                                        "ml/ml_IN/meera/medium/ml_IN-meera-medium.onnx",
                                        62_950_044L,
                                        "0c3e730f8294286694cac5d33f4c94d050ed8ea74c5fd6d0d492d38cb57b5102",
                                        "ml/ml_IN/meera/medium/ml_IN-meera-medium.onnx.json",
                                        5_045L,
                                        "ad51935143f548d139a84c6ad1702b757cbceb52701167c0c1c98bebda7203e6"),
                                createPiperVoice(
                                        "te_IN-maya-medium", "Telugu", "Maya", 1,
                                        "te/te_IN/maya/medium/te_IN-maya-medium.onnx",
                                        62_950_044L,
                                        "c3518ad4e3ca8ea6059c1e002f3772068f634960f58b237a96ff629db1c6200e",
                                        "te/te_IN/maya/medium/te_IN-maya-medium.onnx.json",
                                        5_040L,
                                        "c07074aadf0a33e230647611af9041e1fb6609b995d017ee95009586a491508f"),
                                createPiperVoice(
                                        "bn_BD-google-medium", "Bengali", "Bangla", 16,
                                        "bn/bn_BD/google/medium/bn_BD-google-medium.onnx",
                                        76_782_515L,
                                        "f2e7518ed5534a755024a48c71b80bf617efaf12570bbdf3ce255a9526a8afd3",
                                        "bn/bn_BD/google/medium/bn_BD-google-medium.onnx.json",
                                        5_494L,
                                        "bc7e5e39e2a874bdad186620576ce18089b5a06c5645e258bcea3d56fdb11c0a"),
                                createPiperVoice(
                                        "ur_PK-fasih-medium", "Urdu", "Fasih", 1,
                                        "ur/ur_PK/fasih/medium/ur_PK-fasih-medium.onnx",
                                        63_532_015L,
                                        "46d590b90fbb41e4d4f2c54ded44874917f8b11b6e0500de2a89e5d3731b5917",
                                        "ur/ur_PK/fasih/medium/ur_PK-fasih-medium.onnx.json",
                                        3_146L,
                                        "cfcf484a50b4036cb55675b6bbcdb9ddb9061ac10a51cfb2b3ce8391213205ec"),
                                createPiperVoice(
                                        "ne_NP-chitwan-medium", "Nepali", "Chitwan", 1,
                                        "ne/ne_NP/chitwan/medium/ne_NP-chitwan-medium.onnx",
                                        62_950_044L,
                                        "f7ba6b0927688f92717e93ca52bc06f5783ce8edc765d5f85365acef1d41822c",
                                        "ne/ne_NP/chitwan/medium/ne_NP-chitwan-medium.onnx.json",
                                        5_043L,
                                        "18d523b03b201422d14e2892cc750a81208d2e45158a9c6a7e4e06a500930dee"),
                                createPiperVoice(
                                        "es_ES-davefx-medium", "Spanish", "Dave", 1,
                                        "es/es_ES/davefx/medium/es_ES-davefx-medium.onnx",
                                        63_201_294L,
                                        "6658b03b1a6c316ee4c265a9896abc1393353c2d9e1bca7d66c2c442e222a917",
                                        "es/es_ES/davefx/medium/es_ES-davefx-medium.onnx.json",
                                        4_817L,
                                        "0e0dda87c732f6f38771ff274a6380d9252f327dca77aa2963d5fbdf9ec54842"),
                                createPiperVoice(
                                        "fr_FR-siwis-medium", "French", "Siwis", 1,
                                        "fr/fr_FR/siwis/medium/fr_FR-siwis-medium.onnx",
                                        63_201_294L,
                                        "641d1ab097da2b81128c076810edb052b385decc8be3381814802a64a73baf99",
                                        "fr/fr_FR/siwis/medium/fr_FR-siwis-medium.onnx.json",
                                        4_875L,
                                        "39479916c2db192b5ac9764daddd0c744d83e023ad890c6976c0633ae4df8959"),
                                createPiperVoice(
                                        "de_DE-thorsten-medium", "German", "Thorsten", 1,
                                        "de/de_DE/thorsten/medium/de_DE-thorsten-medium.onnx",
                                        63_201_294L,
                                        "7e64762d8e5118bb578f2eea6207e1a35a8e0c30595010b666f983fc87bb7819",
                                        "de/de_DE/thorsten/medium/de_DE-thorsten-medium.onnx.json",
                                        4_819L,
                                        "974adee790533adb273a1ac88f49027d2a1b8f0f2cf4905954a4791e79264e85"),
                                createPiperVoice(
                                        "pt_BR-cadu-medium", "Portuguese", "Cadu", 1,
                                        "pt/pt_BR/cadu/medium/pt_BR-cadu-medium.onnx",
                                        62_950_044L,
                                        "765f0809a6ea9035d4a6d0d008dbf8876e68b2dd32029312672fa8f405bdb535",
                                        "pt/pt_BR/cadu/medium/pt_BR-cadu-medium.onnx.json",
                                        5_040L,
                                        "5fe03aa3d4901880554905b12075713cd552598c8a350455a1ec73f8b4e6be19"),
                                createPiperVoice(
                                        "vi_VN-vais1000-medium", "Vietnamese", "Viet", 1,
                                        "vi/vi_VN/vais1000/medium/vi_VN-vais1000-medium.onnx",
                                        63_201_294L,
                                        "ec7c89e2c85f4d1edc24b6120c18aaf1bda614f06b511567eb9c7c0de15e2dab",
                                        "vi/vi_VN/vais1000/medium/vi_VN-vais1000-medium.onnx.json",
                                        4_860L,
                                        "fafb9da1354ed4b77c31af228ed41fb41cd825c14cffa105454b25e6ae751ee0"),
                                createPiperVoice(
                                        "nl_BE-nathalie-medium", "Dutch", "Nathalie", 1,
                                        "nl/nl_BE/nathalie/medium/nl_BE-nathalie-medium.onnx",
                                        63_201_294L,
                                        "49cf48023861f9fd42e13a8632f068fee67d1ce244a6ee38f29595afbf0a6be4",
                                        "nl/nl_BE/nathalie/medium/nl_BE-nathalie-medium.onnx.json",
                                        4_879L,
                                        "4704af2736022e910a3f32672480d5530dd39da5c2bcc079f315f604166ff0de"),
                                createPiperVoice(
                                        "pl_PL-gosia-medium", "Polish", "Gosia", 1,
                                        "pl/pl_PL/gosia/medium/pl_PL-gosia-medium.onnx",
                                        63_201_294L,
                                        "38f66464240ed74f186e6b7dc13c6e3b22e023426299f25c2b3cc9dfa9373fbc",
                                        "pl/pl_PL/gosia/medium/pl_PL-gosia-medium.onnx.json",
                                        4_814L,
                                        "1aefb31a9d53ffe44a8163ff73ec833acb7a6253848f6bb0403d8a66f9c7510d"),
                                createPiperVoice(
                                        "uk_UA-ukrainian_tts-medium", "Ukrainian", "Ukrainian", 3,
                                        "uk/uk_UA/ukrainian_tts/medium/uk_UA-ukrainian_tts-medium.onnx",
                                        76_735_663L,
                                        "7920419ac5f6fd8b6450520f24b52ed5a319cb53dd018fbcd71c9e079cbac84f",
                                        "uk/uk_UA/ukrainian_tts/medium/uk_UA-ukrainian_tts-medium.onnx.json",
                                        2_002L,
                                        "4e96e72917ca9b94edc77d6ccfee03a73f450ba2fc1ca93c2e562bc014e5aa55"),
                                createPiperVoice(
                                        "fa_IR-amir-medium", "Persian", "Amir", 1,
                                        "fa/fa_IR/amir/medium/fa_IR-amir-medium.onnx",
                                        63_531_379L,
                                        "fb815380d969ea372b0b21b0de14421f58fe481047e153e69685d079b6e1a9d1",
                                        "fa/fa_IR/amir/medium/fa_IR-amir-medium.onnx.json",
                                        4_958L,
                                        "75f918a3bf0f57a9179abe725af529f2a5c79d6c899e2a84aec76c685d5dfb9a")));
    }
}
