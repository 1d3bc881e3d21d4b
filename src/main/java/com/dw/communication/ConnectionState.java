/*
 * Runs one on-device speech transcription job. downloadModels checks each model file and
 * downloads, verifies and moves into place any that fail. transcribe then loads a Whisper
 * recognizer from the same directory and decodes the samples in 30-second windows. Both call
 * throwIfCancelled between stages, so the cancelled flag, a changed session value, a pending entry
 * in the shared lock or a false caller check stops the work at the next checkpoint. Progress goes
 * through reportProgress, which throttles updates and posts them to the main thread.
 */
package com.dw.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.k2fsa.sherpa.onnx.FeatureConfig;
import com.k2fsa.sherpa.onnx.OfflineModelConfig;
import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig;
import com.k2fsa.sherpa.onnx.OfflineStream;
import com.k2fsa.sherpa.onnx.OfflineWhisperModelConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import app.bridge.MultiHandler;
import constraints.StatusRunnable;

/** Downloads, verifies, loads, and runs one transcription with all resources owned together. */
public final class ConnectionState {
    public final Context context;
    public final boolean allowDownload;
    public final ActivityCallbacks modelCheck;
    public final FlagSupplier cancelCheck;
    public final MultiHandler progressCallback;
    /**
     * Session value captured at construction, or -1 if the shared lock had something pending then;
     * a negative stamp makes isActive false for the whole life of the job.
     */
    public final long sessionStamp;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean cancelled;
    /**
     * Holds the download currently in flight, or null between files.
     */
    public volatile HttpURLConnection connection;
    public long lastProgressTime;
    public String lastStatus = "";

    public ConnectionState(
            Context context,
            boolean allowDownload,
            ActivityCallbacks modelCheck,
            FlagSupplier cancelCheck,
            MultiHandler progressCallback) {
        long activeSession = -1L;
        CallbackTask lock = CallLifecycleTracker.lock;
        synchronized (lock) {
            // Read under the same lock that isActive uses, so the stamp and the later comparison
            // see a consistent value.
            if (!lock.hasPending()) activeSession = lock.timeoutMillis;
        }
        sessionStamp = activeSession;
        this.context = context;
        this.allowDownload = allowDownload;
        this.modelCheck = modelCheck;
        this.cancelCheck = cancelCheck;
        this.progressCallback = progressCallback;
    }

    /** Cooperative synchronous cancellation check for download and recognition waits. */
    public final void throwIfCancelled() {
        // CancellationException is unchecked, so it leaves through downloadModels and transcribe
        // without being declared.
        if (!isActive()) throw new CancellationException();
    }

    /** Checks that this job was not cancelled, its session is still current and the caller still wants it. */
    public final boolean isActive() {
        if (cancelled) return false;
        CallbackTask lock = CallLifecycleTracker.lock;
        synchronized (lock) {
            // The job is stale if it never got a session, if the lock's value has changed since
            // construction, or if something is now pending.
            if (sessionStamp < 0L
                    || sessionStamp != lock.timeoutMillis
                    || lock.hasPending()) {
                return false;
            }
        }
        // Only after the shared checks pass is the caller's own condition consulted.
        return cancelCheck.getAsBoolean();
    }

    /** Downloads missing or damaged model files, verifies them and moves them into place. */
    public final void downloadModels() throws ServiceException {
        try {
            ModelFile[] models = AppPrefs.whisperModelFiles;
            File dir = VoiceModelManager.modelDir(context);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Model storage is unavailable.");
            }
            long total = 0L;
            // Sums the sizes of the first five entries for overall progress; the loops assume the
            // array holds at least five.
            for (int i = 0; i < 5; i++) total += models[i].bytes;
            // One 20-minute deadline, 1,200,000 ms from now, covers all downloads and is handed to
            // each copy through CallbackTask.
            long end = SystemClock.elapsedRealtime() + 20L * 60L * 1_000L;
            long done = 0L;
            for (int i = 0; i < 5; i++) {
                ModelFile model = models[i];
                throwIfCancelled();
                File target = new File(dir, (String) model.name);
                reportProgress(-1, "Checking model files");
                // A file that already verifies is counted as done and skipped, so a rerun
                // downloads only the missing or damaged files.
                if (AppPrefs.verifyModelFile(target, model, new MultiHandler(this, 10))) {
                    done += model.bytes;
                    continue;
                }
                // Without download permission, any file that fails verification ends the job with
                // a ServiceException.
                if (!allowDownload) {
                    throw new ServiceException("Recognition model files are missing or damaged. Download size: 104 MB.");
                }
                // Requires room for the file plus 32,000,000 bytes of headroom; for example, a
                // 40,000,000-byte file needs 72,000,000 usable bytes.
                if (dir.getUsableSpace() < model.bytes + 32L * 1_000_000L) {
                    throw new IllegalArgumentException("Not enough storage for the recognition model.");
                }
                File part = new File(dir, ((String) model.name).concat(".part"));
                HttpURLConnection http = (HttpURLConnection) new URL((String) model.url).openConnection();
                http.setConnectTimeout(15_000);
                http.setReadTimeout(20_000);
                http.setUseCaches(false);
                // Identity encoding keeps the content length equal to the raw byte count compared
                // with bytes.
                http.setRequestProperty("Accept-Encoding", "identity");
                // The connection is stored before the cancelled check. If the flag is already set,
                // the connection is disconnected at once and throwIfCancelled ends the loop.
                connection = http;
                if (cancelled) http.disconnect();
                throwIfCancelled();
                try {
                    // Rejects any status other than 200, and also a connection whose URL no longer
                    // uses https.
                    if (http.getResponseCode() != HttpURLConnection.HTTP_OK
                            || !"https".equals(http.getURL().getProtocol())) {
                        throw new IllegalStateException("Model download unavailable.");
                    }
                    long length = http.getContentLengthLong();
                    // A missing length (-1) is allowed here; the copied-byte check below still
                    // catches short or long bodies.
                    if (length > 0L && length != model.bytes) {
                        throw new IllegalStateException("Unexpected model size.");
                    }
                    try (InputStream input = http.getInputStream();
                         FileOutputStream output = new FileOutputStream(part)) {
                        long copied = AppPrefs.copyWithLimit(
                                input,
                                output,
                                model.bytes,
                                new CallbackTask(this, end, 4),
                                new ModelDownloadListener(this, done, total));
                        // copyWithLimit is capped at model.bytes, so any count other than that
                        // exact value means the body ended early.
                        if (copied != model.bytes) throw new IllegalStateException("Incomplete model download.");
                        // Syncing forces the bytes to storage before the part file is verified and
                        // moved.
                        output.getFD().sync();
                    }
                    // The downloaded part file must pass the same check as an existing file before
                    // it replaces the target.
                    if (!AppPrefs.verifyModelFile(part, model, new MultiHandler(this, 10))) {
                        throw new IllegalStateException("Recognition model verification failed.");
                    }
                    throwIfCancelled();
                    // REPLACE_EXISTING overwrites a damaged target left from an earlier attempt.
                    Files.move(
                            part.toPath(),
                            target.toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    done += model.bytes;
                } finally {
                    http.disconnect();
                    connection = null;
                    // On success the part file has already been moved and this delete does
                    // nothing; on failure it removes the partial download.
                    part.delete();
                }
            }
        } catch (Throwable error) {
            // Passes the original throwable through unchanged, so CancellationException and
            // ServiceException keep their types.
            throw rethrow(error);
        }
    }

    /** Rate-limits progress and ensures the final UI update is delivered. */
    public final void reportProgress(int percent, String label) {
        long now = SystemClock.elapsedRealtime();
        // An update is dropped only if the label is unchanged, less than 500 ms have passed and
        // percent is not 100. For example, "Transcribing" at 40% and then at 41% 300 ms later is
        // skipped, while a new label always posts.
        if (label.equals(lastStatus) && now - lastProgressTime < 500L && percent != 100) return;
        lastStatus = label;
        lastProgressTime = now;
        mainHandler.post(new StatusRunnable(this, label, percent));
    }

    /** Decodes 30-second windows sequentially, rejecting near-silent segments before recognition. */
    public final String transcribe(float[] samples) {
        File dir = VoiceModelManager.modelDir(context);
        OfflineWhisperModelConfig whisper = new OfflineWhisperModelConfig();
        whisper.setEncoder(new File(dir, "tiny-encoder.int8.onnx").getAbsolutePath());
        whisper.setDecoder(new File(dir, "tiny-decoder.int8.onnx").getAbsolutePath());
        whisper.setLanguage("");
        whisper.setTask("transcribe");
        OfflineModelConfig models = new OfflineModelConfig();
        models.setWhisper(whisper);
        models.setTokens(new File(dir, "tiny-tokens.txt").getAbsolutePath());
        models.setNumThreads(1);
        models.setProvider("cpu");
        models.setDebug(false);
        FeatureConfig features = new FeatureConfig();
        features.setSampleRate(16000);
        features.setFeatureDim(80);
        OfflineRecognizerConfig config = new OfflineRecognizerConfig();
        config.setFeatConfig(features);
        config.setModelConfig(models);
        config.setDecodingMethod("greedy_search");
        throwIfCancelled();
        reportProgress(-1, "Loading recognition model");
        OfflineRecognizer recognizer = new OfflineRecognizer(null, config);
        try {
            // 480,000 samples is 30 seconds at the 16 kHz rate set in the feature config.
            int windowSize = 16000 * 30;
            StringBuilder transcript = new StringBuilder();
            for (int start = 0; start < samples.length; start += windowSize) {
                throwIfCancelled();
                // Multiplies in long to avoid int overflow; for start 480,000 and 1,440,000
                // samples this gives 33.
                reportProgress((int) ((long) start * 100L / samples.length), "Transcribing on this phone");
                float[] window = Arrays.copyOfRange(
                        samples, start, Math.min(samples.length, start + windowSize));
                double energy = 0.0d;
                for (float sample : window) energy += sample * sample;
                // Windows whose mean squared sample is below 1e-8 (RMS below 1e-4) are skipped
                // without creating a stream.
                if (energy / window.length < 1.0e-8d) continue;
                OfflineStream stream = recognizer.createStream();
                try {
                    stream.acceptWaveform(window, 16000);
                    throwIfCancelled();
                    recognizer.decode(stream);
                    throwIfCancelled();
                    String text = recognizer.getResult(stream).getText().trim();
                    // Checked before appending and counting the newline separator, so the
                    // transcript never exceeds 16,000 characters.
                    if (transcript.length() + text.length() + 1 > 16_000) {
                        throw new IllegalArgumentException("Transcription output exceeded the safe text limit.");
                    }
                    if (!text.isEmpty()) {
                        if (transcript.length() > 0) transcript.append('\n');
                        transcript.append(text);
                    }
                } finally {
                    // Each stream is released even when decoding throws or the job is cancelled
                    // mid-window.
                    stream.release();
                }
            }
            return transcript.toString();
        } finally {
            // The recognizer is released on every exit path, including cancellation and the
            // text-limit error.
            recognizer.release();
        }
    }

    /** Rethrows any throwable, including checked I/O errors, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable is thrown as
        // is.
        throw (T) thrown;
    }
}
