package com.dw.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.k2fsa.sherpa.onnx.FeatureConfig;
import com.k2fsa.sherpa.onnx.OfflineModelConfig;
import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig;
import com.k2fsa.sherpa.onnx.OfflineWhisperModelConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the on-device Whisper recognizer for call subtitles on its own worker thread. Each load
 * takes a fresh counter value and the request mark it was started with; a newer load or a reset
 * supersedes it, and a superseded load stops at its next check.
 */
public final class WorkExecutorHolder {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicInteger counter = new AtomicInteger();
    /** A language name, or "Auto" to let the model detect it. */
    public volatile String language = "Auto";
    /** The mark of the current load; null after a reset. */
    public volatile SignatureMark callback;
    /** Touched only on the worker thread. */
    public OfflineRecognizer recognizer;

    // Call audio waiting for recognition: the call screen fills buffer under lock and hands full
    // windows to decodeChunk on the executor; captions come back on the main thread.
    public final Object lock = new Object();
    public final short[] buffer = new short[48000];
    public int bufferedCount;
    /** Set while a window is being recognized, so only one decodes at a time. */
    public boolean decoding;
    /** Set when the owning session closes; no more audio is taken after that. */
    public final AtomicBoolean released = new AtomicBoolean();

    public WorkExecutorHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Supersedes any running load and frees the recognizer on the worker thread. */
    public final void reset() {
        counter.incrementAndGet();
        callback = null;
        executor.execute(new ServiceTaskRunnable(this, 3));
    }

    public final boolean isSuperseded(int callId, SignatureMark request) {
        return counter.get() != callId || callback != request;
    }

    /** Recognizes one window captured under load captureGeneration. */
    public final void decodeChunk(int captureGeneration, short[] samples) {
        new CaptionRunnable(this, captureGeneration, samples, 1).run();
    }

    /** A window is stale once the holder is released, or a newer load or session has begun. */
    public final boolean isStale(int captureGeneration, SignatureMark sessionMark) {
        return released.get() || counter.get() != captureGeneration
                || callback == null || callback != sessionMark;
    }

    public final OfflineRecognizer createRecognizer() {
        File dir = VoiceModelManager.modelDir(context);
        OfflineWhisperModelConfig whisper = new OfflineWhisperModelConfig();
        whisper.setEncoder(new File(dir, "tiny-encoder.int8.onnx").getAbsolutePath());
        whisper.setDecoder(new File(dir, "tiny-decoder.int8.onnx").getAbsolutePath());
        String code = language == null || "Auto".equalsIgnoreCase(language) ? null
                : VoiceModelDownloader.LANGUAGE_CODES.get(VoiceModelDownloader.normalizeLanguage(language));
        whisper.setLanguage(code == null ? "" : code);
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
        return new OfflineRecognizer(null, config);
    }

    /**
     * Downloads the model files that are missing or damaged, on the calling worker thread. Stops
     * with an exception once the load is superseded or 20 minutes have passed.
     */
    public final void startDownload(int callId) throws Exception {
        File dir = VoiceModelManager.modelDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Model storage is unavailable.");
        }
        DownloadTimeoutCheck check = new DownloadTimeoutCheck(this, callId,
                SystemClock.elapsedRealtime() + 20L * 60L * 1_000L);
        for (ModelFile model : AppPrefs.whisperModelFiles) {
            check.run();
            File target = new File(dir, model.name);
            if (target.length() == model.bytes && model.sha256.equalsIgnoreCase(BackupTask.sha256Hex(target))) {
                continue;
            }
            if (dir.getUsableSpace() < model.bytes + 32L * 1_000_000L) {
                throw new IllegalArgumentException("Not enough storage for the recognition model.");
            }
            File part = new File(dir, model.name + ".part");
            HttpURLConnection http = (HttpURLConnection) new URL(model.url).openConnection();
            http.setConnectTimeout(15_000);
            http.setReadTimeout(20_000);
            http.setUseCaches(false);
            http.setRequestProperty("Accept-Encoding", "identity");
            try {
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK
                        || !"https".equals(http.getURL().getProtocol().toLowerCase(Locale.ROOT))) {
                    throw new IllegalStateException("Model download unavailable.");
                }
                long copied = 0L;
                try (InputStream input = http.getInputStream(); FileOutputStream output = new FileOutputStream(part)) {
                    byte[] buffer = new byte[1 << 15];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        check.run();
                        copied += read;
                        if (copied > model.bytes) throw new IllegalStateException("Unexpected model size.");
                        output.write(buffer, 0, read);
                    }
                    output.getFD().sync();
                }
                if (copied != model.bytes || !model.sha256.equalsIgnoreCase(BackupTask.sha256Hex(part))) {
                    throw new IllegalStateException("Recognition model verification failed.");
                }
                check.run();
                if (!part.renameTo(target)) throw new IllegalStateException("Model storage is unavailable.");
            } finally {
                http.disconnect();
                part.delete();
            }
        }
    }
}
