/*
 * Checks whether on-device grammar proofreading can run for a language and reports progress
 * through a ProgressListener. Each detect call cancels the previous timeout and pending
 * availability check, takes a new request number, and screens the device and the language. It then
 * starts an availability check with a 15-second timeout. Callbacks carry their request number and
 * compare it through isCurrentRequest, so results from older requests are dropped. close marks the
 * detector closed, bumps the number so every outstanding callback becomes stale, and releases the
 * clients. Enabled languages are kept as a string set in the dw_nano_grammar preferences.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.proofreading.AiCoreProofreaderClient;
import app.proofreading.ProofreaderOptions;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import app.concurrent.ObservableFuture;

public final class LanguageDetector implements AutoCloseable {
    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Executor passed to addListener, which runs the availability check's completion callback.
     */
    public final MainThreadExecutor resultListener = new MainThreadExecutor(this);
    public LanguageIdentifierImpl identifier;
    public AiCoreProofreaderClient recognizer;
    public ObservableFuture pendingTask;
    public Runnable timeoutRunnable;
    /**
     * Incremented by both detect and close; only the latest value counts as current.
     */
    public int requestId;
    public boolean closed;

    public LanguageDetector(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Requires API 31 (Android 12) or newer and at least 7 GiB of total RAM (7 × 1024³ =
     * 7,516,192,768 bytes). The device must also not be flagged as low-RAM and must list arm64-v8a
     * among its ABIs. A missing ActivityManager counts as not capable.
     */
    public static boolean isDeviceCapable(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        boolean supportsArm64 = Arrays.asList(Build.SUPPORTED_ABIS).contains("arm64-v8a");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && memoryInfo.totalMem >= 7L * 1_024L * 1_024L * 1_024L
                && !activityManager.isLowRamDevice()
                && supportsArm64;
    }

    public static void setLanguageEnabled(Context context, String language, boolean enabled) {
        // The stored set is copied into a new HashSet because Android forbids changing the
        // instance that getStringSet returns.
        HashSet<String> languages = new HashSet<>(context.getSharedPreferences("dw_nano_grammar", Context.MODE_PRIVATE).getStringSet("enabled_languages", Collections.emptySet()));
        // Enabling an unsupported language removes it instead, so the stored set only ever gains
        // supported codes.
        if (enabled && LanguageCodes.isSupportedLanguage(language)) {
            languages.add(language);
        } else {
            languages.remove(language);
        }
        context.getSharedPreferences("dw_nano_grammar", Context.MODE_PRIVATE).edit().putStringSet("enabled_languages", languages).apply();
    }

    public final boolean isCurrentRequest(int requestId) {
        // After close this returns false for every id, because closed is set and the counter has
        // moved past any issued number.
        return !closed && requestId == this.requestId;
    }

    public final void detect(String microphoneLanguageTag, ProgressListener progressListener) {
        if (closed) {
            return;
        }
        // The old timeout is cleared and the old check cancelled before a new number is taken, so
        // an earlier request cannot report into this one.
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        // The number is taken before the capability checks, so even a rejected call makes earlier
        // callbacks stale.
        int requestId = ++this.requestId;
        if (!isDeviceCapable(appContext)) {
            progressListener.onProgress(DownloadState.UNAVAILABLE, 0L, 0L);
            return;
        }
        String languageCode = microphoneLanguageTag;
        // An unsupported language reports UNAVAILABLE with zero byte counts, the same as an
        // incapable device.
        if (!LanguageCodes.isSupportedLanguage(languageCode)) {
            progressListener.onProgress(DownloadState.UNAVAILABLE, 0L, 0L);
            return;
        }

        progressListener.onProgress(DownloadState.CHECKING, 0L, 0L);
        // The timeout is posted 15,000 ms after CHECKING is reported. It carries requestId, so a
        // newer request makes it stale.
        timeoutRunnable = new CaptionRunnable(this, requestId, progressListener, 2);
        mainHandler.postDelayed(timeoutRunnable, 15_000L);
        TimeoutAwareConsumer downloadEventListener = new TimeoutAwareConsumer(this, requestId, progressListener, 0);
        try {
            // createRecognizer closes any previous client before it builds a new one, so this
            // detector holds only one proofreader client at a time.
            pendingTask = createRecognizer(languageCode).checkAvailability();
            pendingTask.addListener(new ActivityTask2(this, requestId, new MultiConsumer(downloadEventListener, 2), pendingTask, new ServiceTaskRunnable(downloadEventListener, 23), 3), resultListener);
        } catch (RuntimeException | LinkageError exception) {
            downloadEventListener.accept(DownloadState.ERROR);
        }
    }

    @Override
    public final void close() {
        // closed is set before the counter moves, so isCurrentRequest fails for every id from here
        // on.
        closed = true;
        requestId++;
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        if (identifier != null) {
            try {
                // Close failures are swallowed, so a failure in one client still lets the other be
                // closed.
                identifier.close();
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        if (recognizer != null) {
            try {
                recognizer.close();
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
    }

    public final AiCoreProofreaderClient createRecognizer(String languageCode) {
        if (recognizer != null) {
            try {
                recognizer.close();
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        // Maps ja, ko, de, fr, it and es to 1 through 6; any other code maps to 0.
        int languageId = switch (languageCode) {
            case "ja" -> 1;
            case "ko" -> 2;
            case "de" -> 3;
            case "fr" -> 4;
            case "it" -> 5;
            case "es" -> 6;
            default -> 0;
        };
        // appContext comes from getApplicationContext, so this throws only if that call returned
        // null.
        if (appContext == null) {
            throw new NullPointerException("Null context");
        }
        ProofreaderOptions recognizerOptions = new ProofreaderOptions(appContext, languageId);
        recognizer = new AiCoreProofreaderClient(recognizerOptions);
        return recognizer;
    }

    /**
     * Returns false when the audio mode is anything but normal (for example during a call) or no
     * ActivityManager is available. It also returns false when the system reports low memory or
     * less than 1 GiB (1,073,741,824 bytes) is available.
     */
    public final boolean hasMemoryHeadroom() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService("audio");
        if (audioManager != null && audioManager.getMode() != AudioManager.MODE_NORMAL) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return !memoryInfo.lowMemory && memoryInfo.availMem >= 1_024L * 1_024L * 1_024L;
    }

}
