/*
 * Keeps a consented voice reference recording for each of English and Chinese as a 16-bit mono 24
 * kHz WAV file, with a JSON metadata file holding its SHA-256, language, transcript and profile
 * version 2. saveVoiceProfile checks loudness, clipping and background noise, trims the recording
 * and writes the audio before the metadata. loadVoiceSample later checks the digest again, parses
 * the WAV and hands filtered float samples to a WorkflowClient. The same class also locates cached
 * game packs and atomically replaces a last-good catalog file, depending on which constructor set
 * directory.
 */
package com.dw.communication;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.workflow.WorkflowClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stores recorded voice reference profiles and reads cached game packs and the last good catalog. */
public final class VoiceProfileStore {
    /**
     * Upper bound of 2 MiB on a stored WAV file; it keeps the int cast when reading the file in
     * range.
     */
    private static final int MAX_WAV_BYTES = 2 * 1024 * 1024;
    private static final int REQUIRED_SAMPLE_RATE = 24000;
    /**
     * Compared with the RMS of the whole recording in raw 16-bit sample units.
     */
    private static final double MIN_VOICED_RMS = 450.0;
    private static final double MIN_SIGNAL_TO_NOISE_DB = 10.0;
    /**
     * At 24000 Hz this is 72000 samples minimum and, with the maximum below, 192000 samples stored
     * at most.
     */
    private static final int MIN_DURATION_MS = 3000;
    private static final int MAX_DURATION_MS = 8000;
    /**
     * Absolute sample values at or above this, close to the 16-bit maximum of 32767, count as
     * clipped.
     */
    private static final int CLIP_LIMIT = 32600;
    private static final String ENGLISH_REFERENCE_PHRASE =
            "Eagle Communicator keeps every team connected and helps people understand each other clearly.";
    private static final String CHINESE_REFERENCE_PHRASE = "DW信使让每个团队保持联系，也帮助不同语言的人清楚地理解彼此。";

    /**
     * Either the voice profile folder, a base folder in mode 1, or the path of the last-good.json
     * file itself, and null when no base directory was given.
     */
    public final File directory;

    /** Mode 1 uses the given directory; any other mode points at the cached catalog file below it. */
    public VoiceProfileStore(File baseDir, int mode) {
        if (mode == 1) {
            this.directory = baseDir;
        } else {
            // Example: base /x gives directory /x/game-live/catalog/last-good.json, which
            // writeLastGood treats as the target file.
            File catalogDir = baseDir == null ? null : new File(new File(baseDir, "game-live"), "catalog");
            this.directory = catalogDir != null ? new File(catalogDir, "last-good.json") : null;
        }
    }

    /**
     * Voice profiles live in a subfolder of the no-backup files directory, and any old
     * single-language layout is migrated on every construction.
     */
    public VoiceProfileStore(Context context) {
        directory =
                new File(context.getApplicationContext().getNoBackupFilesDir(), "dw_translation_voice");
        migrateLegacyProfile();
    }

    /** Moves a single-language profile from the old file names to the per-language names. */
    private void migrateLegacyProfile() {
        File legacyReference = new File(directory, "reference.wav");
        File legacyProfile = new File(directory, "profile.json");
        // Migration only runs when both legacy files exist.
        if (!legacyReference.isFile() || !legacyProfile.isFile()) return;
        try {
            JSONObject profile = new JSONObject(readText(legacyProfile));
            // A legacy profile without a language is treated as English.
            String language = normalizeLanguage(profile.optString("language", "English"));
            File reference = referenceFile(language);
            File metadata = profileFile(language);
            // Runs only when neither new file exists. The audio is renamed first; if the metadata
            // rename then fails, the audio is moved back so the legacy pair stays together. Any
            // exception is swallowed, so a failed migration leaves the files as they are.
            if (!reference.exists() && !metadata.exists() && legacyReference.renameTo(reference) && !legacyProfile.renameTo(metadata)) {
                reference.renameTo(legacyReference);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean hasProfile() {
        return isProfileReady("English") || isProfileReady("Chinese");
    }

    /**
     * Requires both files, a metadata digest matching the audio, consent, profile version 2, a
     * matching language and a full successful loadVoiceSample. Any exception, such as a malformed
     * WAV or oversized metadata that readText returns as "", counts as not ready.
     */
    public boolean isProfileReady(String language) {
        File audio = referenceFile(language);
        File metadata = profileFile(language);
        if (!audio.isFile() || !metadata.isFile()) return false;
        try {
            JSONObject profile = new JSONObject(readText(metadata));
            String expected = profile.optString("sha256");
            return expected.matches("")
                    && expected.equalsIgnoreCase(sha256Hex(audio))
                    && profile.optBoolean("consented", false)
                    && profile.optInt("profileVersion", 0) == 2
                    && normalizeLanguage(language).equalsIgnoreCase(profile.optString("language"))
                    && loadVoiceSample(language) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Chooses English first, otherwise the only available language. */
    public String getPreferredLanguage() {
        // getReadyLanguages checks English first, so English wins when both are ready. When
        // neither is ready, English is still returned.
        ArrayList<String> languages = getReadyLanguages();
        return languages.isEmpty() ? "English" : languages.get(0);
    }

    public ArrayList<String> getReadyLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        if (isProfileReady("English")) languages.add("English");
        if (isProfileReady("Chinese")) languages.add("Chinese");
        return languages;
    }

    /**
     * Reads current/version.json and takes its "manifest" object, falling back to
     * current/manifest.json when that object is absent. The pack is returned only after validation
     * and a hash check of every listed file; any exception yields null.
     */
    public AppManifest getCurrentPack(String appId) {
        File packDir = packDirectory(appId);
        File currentDir = packDir == null ? null : new File(packDir, "current");
        File version = currentDir == null ? null : new File(currentDir, "version.json");
        if (version == null || !version.isFile()) return null;
        try {
            JSONObject manifest = new JSONObject(
                    new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8))
                    .optJSONObject("manifest");
            if (manifest == null) {
                File file = new File(currentDir, "manifest.json");
                if (!file.isFile()) return null;
                manifest = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            JsonUtils.validateManifest(manifest);
            return verifyManifestFiles(currentDir, manifest) ? AppManifest.fromJson(currentDir, manifest) : null;
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Each "files" entry must be an object with a safe relative path that stays inside currentDir
     * and names an existing file matching its sha256 and byte count; -1 is passed when "bytes" is
     * absent. A missing "files" array throws and returns false, while an empty array returns true.
     */
    public static boolean verifyManifestFiles(File currentDir, JSONObject manifest) {
        if (currentDir == null || !currentDir.isDirectory()) return false;
        try {
            JSONArray files = manifest.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = files.optJSONObject(i);
                if (entry == null) return false;
                String relative = entry.optString("path", "");
                if (!FileVerifier.isSafeRelativePath(relative)) return false;
                File file = new File(currentDir, relative);
                if (!FileVerifier.isInside(currentDir, file) || !file.isFile()
                        || !FileVerifier.verifyFile(file, entry.getString("sha256"), entry.optLong("bytes", -1L)))
                    return false;
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * An unusable profile returns null: missing files, no consent, wrong version, digest mismatch,
     * wrong sample rate, less than one second of audio or a language mismatch. A structurally
     * broken WAV throws IOException instead.
     */
    public WorkflowClient loadVoiceSample(String requestedLanguage)
            throws IOException, NoSuchAlgorithmException, JSONException {
        String expectedLanguage = normalizeLanguage(requestedLanguage);
        File audio = referenceFile(expectedLanguage);
        File metadata = profileFile(expectedLanguage);
        if (!audio.isFile() || !metadata.isFile()) return null;
        JSONObject profile = new JSONObject(readText(metadata));
        if (!profile.optBoolean("consented", false)
                || profile.optInt("profileVersion", 0) != 2) return null;
        String actualSha256 = sha256Hex(audio);
        if (!actualSha256.equalsIgnoreCase(profile.optString("sha256"))) return null;
        // A file under 44 bytes cannot hold the standard RIFF/WAVE header.
        if (audio.length() < 44 || audio.length() > MAX_WAV_BYTES) throw new IOException("Invalid voice sample");
        byte[] wav;
        try (FileInputStream input = new FileInputStream(audio)) {
            wav = readAll(input, (int) audio.length());
        }
        // "RIFF" must be at offset 0 and "WAVE" at offset 8; chunks then start at offset 12.
        if (!matchesAt(0, "RIFF", wav) || !matchesAt(8, "WAVE", wav)) throw new IOException("Invalid voice sample");

        int sampleRate = 0;
        int channels = 0;
        int bitsPerSample = 0;
        int audioFormat = 0;
        int dataOffset = -1;
        int dataLength = 0;
        int offset = 12;
        while (offset + 8 <= wav.length) {
            String chunkId = new String(wav, offset, 4, StandardCharsets.US_ASCII);
            int chunkSize = readIntLE(offset + 4, wav);
            int chunkData = offset + 8;
            // Chunk sizes of 2^31 or more read back as negative, so both the negative check and
            // the bounds check stop overruns of the buffer.
            if (chunkSize < 0 || chunkData + chunkSize > wav.length) throw new IOException("Invalid voice sample");
            if ("".equals(chunkId) && chunkSize >= 16) {
                // In a format chunk of at least 16 bytes, offsets 0, 2, 4 and 14 hold the audio
                // format, channel count, sample rate and bits per sample.
                audioFormat = readShortLE(chunkData, wav);
                channels = readShortLE(chunkData + 2, wav);
                sampleRate = readIntLE(chunkData + 4, wav);
                bitsPerSample = readShortLE(chunkData + 14, wav);
            } else if ("data".equals(chunkId)) {
                dataOffset = chunkData;
                dataLength = chunkSize;
                // Parsing stops at the first data chunk, so a format chunk placed after it is
                // never read and the check below fails.
                break;
            }
            // Chunks are padded to even length: a 5-byte chunk moves the next offset 6 bytes past
            // its data.
            offset = chunkData + chunkSize + (chunkSize & 1);
        }
        // Only uncompressed PCM (format 1), mono and 16-bit samples are accepted.
        if (audioFormat != 1 || channels != 1 || bitsPerSample != 16
                || sampleRate <= 0 || dataOffset < 0) throw new IOException("Voice sample must be mono PCM");
        // An odd trailing data byte is ignored.
        int sampleCount = dataLength / 2;
        short[] pcm = new short[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            // The cast restores the sign: 0xFFFF read as 65535 becomes -1.
            pcm[i] = (short) readShortLE(dataOffset + i * 2, wav);
        }
        // Sample rate must be exactly 24000, and at least 24000 samples (one second) are required.
        if (sampleRate != REQUIRED_SAMPLE_RATE || sampleCount < REQUIRED_SAMPLE_RATE) return null;
        float[] samples = new float[sampleCount];
        // Dividing by 32768 maps -32768 to -1.0 and 32767 to about 0.99997.
        for (int i = 0; i < sampleCount; i++) samples[i] = pcm[i] / 32768f;
        float[] finalSamples = new AudioLevelFilter().filter(samples);
        String actualLanguage = normalizeLanguage(profile.optString("language", expectedLanguage));
        if (!expectedLanguage.equalsIgnoreCase(actualLanguage)) return null;
        // A metadata file without a transcript falls back to the English phrase.
        String referenceText = profile.optString("transcript", ENGLISH_REFERENCE_PHRASE);
        actualSha256.substring(0, 12);
        return new WorkflowClient(finalSamples, sampleRate, actualLanguage,
                referenceText);
    }

    public void saveVoiceProfile(short[] samples, String requestedLanguage, String expectedTranscript)
            throws IOException, NoSuchAlgorithmException, JSONException {
        if (samples == null || samples.length == 0) throw new IOException("The voice sample format is unsupported");
        String language = normalizeLanguage(requestedLanguage);
        String localizedReference = getReferencePhrase(language);
        // The transcript must equal the exact reference phrase for the normalized language.
        if (!localizedReference.equals(expectedTranscript)) throw new IOException("The recorded phrase does not match the selected language");
        // Long arithmetic gives 24000 × 3000 / 1000 = 72000 samples minimum.
        if (samples.length < (long) REQUIRED_SAMPLE_RATE * MIN_DURATION_MS / 1000) {
            throw new IOException("Record the complete phrase");
        }

        int first = -1;
        int last = -1;
        long energy = 0;
        int clipped = 0;
        for (int i = 0; i < samples.length; i++) {
            int value = Math.abs(samples[i]);
            // The first and last samples with magnitude of at least 450 mark where speech starts
            // and ends.
            if (value >= 450) {
                if (first < 0) first = i;
                last = i;
            }
            if (value >= CLIP_LIMIT) clipped++;
            // Each squared sample is at most 2^30, so a long sum cannot overflow for any array
            // length.
            energy += (long) samples[i] * samples[i];
        }
        double rms = Math.sqrt((double) energy / samples.length);
        // Needs voiced samples at two different positions and overall RMS of at least 450.
        if (first < 0 || last <= first || rms < MIN_VOICED_RMS) {
            throw new IOException("The recording is too quiet");
        }
        // More than one percent of samples at the clip limit.
        if (clipped * 100L > samples.length) {
            // Example: 100000 samples with 1001 clipped gives 100100 > 100000 and is rejected;
            // exactly 1000 passes.
            throw new IOException("Move the phone slightly farther away and record again");
        }
        // The half-second window (12000 samples) only gates the analysis; frames are 480 samples.
        int analysisWindowSize = REQUIRED_SAMPLE_RATE / 2;
        // 20 ms frames.
        int analysisStride = REQUIRED_SAMPLE_RATE * 20 / 1000;
        if (samples.length >= analysisWindowSize) {
            // A trailing partial frame is dropped; 72000 samples give 150 frames.
            int windowCount = samples.length / analysisStride;
            if (windowCount >= 4) {
                double[] windowRms = new double[windowCount];
                for (int window = 0; window < windowCount; window++) {
                    int offset = window * analysisStride;
                    long windowEnergy = 0;
                    for (int i = 0; i < analysisStride; i++) {
                        int sample = samples[offset + i];
                        windowEnergy += (long) sample * sample;
                    }
                    windowRms[window] = Math.sqrt((double) windowEnergy / analysisStride);
                }
                Arrays.sort(windowRms);
                // After sorting, the 10th percentile frame stands for background noise and the
                // 75th for speech; with 150 frames these are indexes 15 and 112.
                int quietIndex = Math.max(0, Math.min(windowCount - 1, windowCount / 10));
                int speechIndex = Math.max(0, Math.min(windowCount - 1, windowCount * 3 / 4));
                double quiet = windowRms[quietIndex];
                double speech = windowRms[speechIndex];
                // Adding 1 avoids dividing by zero on silent frames. Example: speech 3000, quiet
                // 300 gives 20·log10(3001/301) ≈ 20 dB, which passes; 10 dB needs a ratio of about
                // 3.16.
                double signalToNoiseDb = 20.0 * Math.log10((speech + 1.0) / (quiet + 1.0));
                if (signalToNoiseDb < MIN_SIGNAL_TO_NOISE_DB) {
                    throw new IOException("Background noise is too strong. Move to a quieter place and record again");
                }
            }
        }

        // 2400 samples (100 ms) of padding are kept on each side of the voiced span, clamped to
        // the array.
        int trimPadding = REQUIRED_SAMPLE_RATE * 100 / 1000;
        int start = Math.max(0, first - trimPadding);
        int end = Math.min(samples.length - 1, last + trimPadding);
        int minimumUsefulSamples = REQUIRED_SAMPLE_RATE * MIN_DURATION_MS / 1000;
        int definiteSpeechSamples = end - start + 1;
        // The padded span itself must still reach 72000 samples.
        if (definiteSpeechSamples < minimumUsefulSamples) {
            throw new IOException("Record the complete phrase");
        }
        int maximumStoredSamples = REQUIRED_SAMPLE_RATE * MAX_DURATION_MS / 1000;
        // At most 192000 samples are kept, counted from start; a 250000-sample span loses its
        // tail.
        int storedSamples = Math.min(definiteSpeechSamples, maximumStoredSamples);
        short[] speech = Arrays.copyOfRange(samples, start, start + storedSamples);

        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create voice profile");
        }
        File target = referenceFile(language);
        File metadata = profileFile(language);
        // Audio goes to a partial file first, is synced and hashed, and only then renamed over the
        // target.
        File partial = new File(directory,
                "reference_" + ("Chinese".equalsIgnoreCase(normalizeLanguage(language)) ? "" : "") + ".wav.partial");
        int dataBytes = speech.length * 2;
        try (FileOutputStream output = new FileOutputStream(partial)) {
            output.write(new byte[]{});
            // The RIFF size is 36 plus the data bytes, the 44-byte header size minus the 8 bytes
            // before this field.
            writeInt32(output, 36 + dataBytes);
            output.write(new byte[]{});
            // Format fields: 16-byte chunk, PCM, one channel, 24000 Hz, 48000 bytes per second,
            // 2-byte blocks, 16 bits.
            writeInt32(output, 16);
            writeInt16(output, 1);
            writeInt16(output, 1);
            writeInt32(output, REQUIRED_SAMPLE_RATE);
            writeInt32(output, REQUIRED_SAMPLE_RATE * 2);
            writeInt16(output, 2);
            writeInt16(output, 16);
            output.write(new byte[]{});
            writeInt32(output, dataBytes);
            for (short sample : speech) writeInt16(output, sample);
            output.getFD().sync();
        }

        String recordedSha256 = sha256Hex(partial);
        // The old file is deleted first because File.renameTo is not guaranteed to replace an
        // existing file. If a failure occurs before the metadata below is written, the old digest
        // no longer matches and isProfileReady reports false.
        if (target.exists() && !target.delete()) throw new IOException("Could not replace voice profile");
        if (!partial.renameTo(target)) throw new IOException("Could not finish voice profile");
        JSONObject profile = new JSONObject();
        profile.put("language", language);
        profile.put("transcript", localizedReference);
        profile.put("sampleRate", REQUIRED_SAMPLE_RATE);
        // Example: 192000 samples give 8000 ms.
        profile.put("durationMs", speech.length * 1000L / REQUIRED_SAMPLE_RATE);
        profile.put("sha256", recordedSha256);
        profile.put("consented", true);
        profile.put("profileVersion", 2);
        profile.put("createdAt", System.currentTimeMillis());
        try (FileOutputStream output = new FileOutputStream(metadata)) {
            output.write(profile.toString().getBytes(StandardCharsets.UTF_8));
            output.getFD().sync();
        }
    }

    /**
     * Anything other than a case-insensitive "Chinese", including null, becomes "English".
     */
    public static String normalizeLanguage(String language) {
        return "Chinese".equalsIgnoreCase(language) ? "Chinese" : "English";
    }

    /**
     * Gives directory/game-live/appId, or null when directory is null or the app id is not known
     * to the registry.
     */
    public File packDirectory(String appId) {
        return directory == null || !MiniAppRegistry.isKnownApp(appId) ? null : new File(new File(directory, "game-live"), appId);
    }

    /**
     * Here directory is the last-good.json path. Empty payloads and payloads over 64 KiB are
     * skipped silently. The data is written to a sibling .tmp file, the old file is deleted and
     * the temp file renamed; each failure removes the temp file and throws Exception("offline").
     */
    public void writeLastGood(String json) throws Exception {
        if (directory == null) return;
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (bytes.length == 0 || bytes.length > 65536) return;
        File parent = directory.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new Exception("offline");
        }
        File temporaryFile = new File(directory.getParentFile(), "last-good.json.tmp");
        try (FileOutputStream output = new FileOutputStream(temporaryFile)) {
            output.write(bytes);
            output.flush();
        }
        if (directory.exists() && !directory.delete()) {
            temporaryFile.delete();
            throw new Exception("offline");
        }
        if (!temporaryFile.renameTo(directory)) {
            temporaryFile.delete();
            throw new Exception("offline");
        }
    }


    /**
     * Compares each character as one byte, so it is meant for ASCII tags; a range past the array
     * returns false.
     */
    public static boolean matchesAt(int offset, String text, byte[] bytes) {
        if (offset < 0 || offset + text.length() > bytes.length) return false;
        for (int i = 0; i < text.length(); i++) {
            if (bytes[offset + i] != (byte) text.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Example: bytes C0 5D 00 00 give 0x5DC0 = 24000. Values of 2^31 or more come back negative.
     */
    public static int readIntLE(int offset, byte[] bytes) {
        return (bytes[offset] & 0xff)
                | ((bytes[offset + 1] & 0xff) << 8)
                | ((bytes[offset + 2] & 0xff) << 16)
                | ((bytes[offset + 3] & 0xff) << 24);
    }

    /**
     * Returns an unsigned value from 0 to 65535.
     */
    public static int readShortLE(int offset, byte[] bytes) {
        return (bytes[offset] & 0xff) | ((bytes[offset + 1] & 0xff) << 8);
    }

    public static String getReferencePhrase(String language) {
        return "Chinese".equalsIgnoreCase(language)
                ? CHINESE_REFERENCE_PHRASE
                : ENGLISH_REFERENCE_PHRASE;
    }

    public File referenceFile(String language) {
        String suffix = "Chinese".equalsIgnoreCase(normalizeLanguage(language)) ? "" : "";
        return new File(directory, "reference_" + suffix + ".wav");
    }

    public File profileFile(String language) {
        String suffix = "Chinese".equalsIgnoreCase(normalizeLanguage(language)) ? "" : "";
        return new File(directory, "profile_" + suffix + ".json");
    }

    /**
     * Both writers emit least significant byte first; writeInt32(24000) writes C0 5D 00 00.
     */
    public static void writeInt16(FileOutputStream output, int value) throws IOException {
        output.write(value & 0xff);
        output.write((value >>> 8) & 0xff);
    }

    public static void writeInt32(FileOutputStream output, int value) throws IOException {
        output.write(value & 0xff);
        output.write((value >>> 8) & 0xff);
        output.write((value >>> 16) & 0xff);
        output.write((value >>> 24) & 0xff);
    }

    /**
     * Creates missing parent folders and throws CodedException2 with code "cache" when that fails;
     * Files.write then replaces any existing content.
     */
    public static void writePackFile(File file, String text) throws CodedException2, IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new CodedException2("Could not prepare the pack folder.", "cache");
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns "" for a non-file, a file over 32768 bytes or an empty read, which makes the JSON
     * parsing in callers throw.
     */
    public static String readText(File file) throws IOException {
        if (!file.isFile() || file.length() > 32768) return "";
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int total = input.read(bytes);
            return total <= 0 ? "" : new String(bytes, 0, total, StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads to end of stream in 16 KiB chunks; expectedLength only sets the initial buffer size.
     */
    private static byte[] readAll(FileInputStream input, int expectedLength) throws IOException {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(expectedLength)) {
            byte[] buffer = new byte[16384];
            int total;
            while ((total = input.read(buffer)) != -1) output.write(buffer, 0, total);
            return output.toByteArray();
        }
    }

    /**
     * Streams the file through SHA-256 in 16 KiB chunks, so it never loads the whole file at once.
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[16384];
            int total;
            while ((total = input.read(buffer)) != -1) digest.update(buffer, 0, total);
        }
        StringBuilder result = new StringBuilder(64);
        for (byte value : digest.digest()) result.append(String.format(Locale.US, "", value & 0xff));
        return result.toString();
    }

}
