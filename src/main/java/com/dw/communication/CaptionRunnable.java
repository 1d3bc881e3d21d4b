/*
 * Bundles several unrelated tasks into one Runnable. The kind field picks the branch in run(), and
 * target, index and payload are cast to whatever that branch expects. Most branches first compare
 * index with a generation, session or request id held by target, and do nothing when it no longer
 * matches, so work queued for an earlier call, download or translation is dropped. The heavier
 * branches run offline speech recognition on a PCM chunk or record up to eight seconds of
 * microphone audio, and post their results through the target's Handler. Kind 7 polls a pending
 * translation until it clears or expires.
 */
package com.dw.communication;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import callbacks.ResultHolder;

import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import com.k2fsa.sherpa.onnx.OfflineStream;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Future;

public final class CaptionRunnable implements Runnable {
    /**
     * Branch selector for run(): 0 runs WebView script, 1 does speech recognition, 2 and 3 report
     * download errors, 4 posts a translation notice, 5 updates download progress, 6 records audio
     * and 7 retries a translation; any other value delegates to a ResultHolder.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in run() throws ClassCastException.
     */
    public final Object target;
    public final Object payload;
    /**
     * Holds a generation, session or request id for the staleness checks. In kind 5 it is a raw
     * progress percentage, and in kind 6 it sizes the recording buffer.
     */
    public final int index;

    /**
     * Shortcut for the translation notice: kind is fixed at 4, and payload is the key passed to
     * isCurrentAttempt and notifyProgress.
     */
    public CaptionRunnable(TranslationManager target, String payload, int index) {
        kind = 4;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    /**
     * The argument order differs from the field order: index comes before payload, and kind comes
     * last.
     */
    public CaptionRunnable(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Runs for kind 7, with target a CallService, index the session id and payload the request
     * being watched. Returning here without a repost is what ends the polling once the service is
     * closed, the session has changed or no listener is attached.
     */
    private final void retryPendingTranslation() {
        CallService service = (CallService) target;
        int sessionId = index;
        SpeechRequest matchedRequest = (SpeechRequest) payload;
        if (service.closed || sessionId != service.sessionId || service.listener == null) {
            return;
        }
        MessageThrottle messageThrottle = service.sessionState;
        boolean expired = false;
        // The expiry test and the reset happen in one locked block, so code that takes the same
        // lock cannot change lastEntry between the check and the clear.
        synchronized (messageThrottle) {
            // Only the request this runnable was built for can expire; if lastEntry already points
            // to another request, nothing is reset.
            if (messageThrottle.lastEntry == matchedRequest) {
                messageThrottle.clock.getClass();
                // A request still pending after 15 seconds is dropped
                if (SystemClock.uptimeMillis() - messageThrottle.lastSeen >= 15000L) {
                    // For example, lastSeen 1000 and an uptime of 16000 give 15000, which already
                    // counts as expired, so the entry and its timestamp are cleared.
                    messageThrottle.lastEntry = null;
                    messageThrottle.lastSeen = 0L;
                    expired = true;
                }
            }
        }
        // Outside the lock, the service drops its timeout and current request, tells the listener
        // the translation was skipped, and calls startNextRequest for the same session.
        if (expired) {
            service.sessionTimeout = null;
            service.currentRequest = null;
            SpeechCallback host = service.listener;
            if (host != null) {
                host.onError("A delayed translation was skipped. Listening continues.");
            }
            service.startNextRequest(sessionId);
            return;
        }
        // Re-reads lastEntry under the lock, because it may have been cleared or replaced since
        // the first block.
        MessageThrottle messageThrottle2 = service.sessionState;
        boolean stillPending;
        synchronized (messageThrottle2) {
            stillPending = messageThrottle2.lastEntry == matchedRequest;
        }
        if (stillPending) {
            // Polls again in 50 ms by reposting the service's sessionTimeout runnable; once the
            // request has cleared, no repost happens.
            service.handler.postDelayed(service.sessionTimeout, 50L);
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CallActivity activity = (CallActivity) target;
                int generation = index;
                StringBuilder script = (StringBuilder) payload;
                // Kind 0 runs the script only while the activity's generation equals index and the
                // activity is neither finishing nor destroyed, so script queued for an earlier
                // load is dropped; the null callback discards any returned value.
                if (generation == activity.generation && !activity.isFinishing() && !activity.isDestroyed()) {
                    WebView webView = activity.webView;
                    if (webView != null) {
                        webView.evaluateJavascript(script.toString(), null);
                    }
                }
                return;
            }
            case 1: {
                WorkExecutorHolder mediaActivity = (WorkExecutorHolder) target;
                int bookmarkId = index;
                short[] bookmark = (short[]) payload;
                try {
                    // Kind 1 decodes one chunk of 16-bit PCM samples. These early returns still
                    // pass through the outer finally, so decoding is cleared on them too.
                    if (mediaActivity.isStale(bookmarkId, (SignatureMark) mediaActivity.callback)) {
                        return;
                    }
                    if ((OfflineRecognizer) mediaActivity.recognizer == null) {
                        return;
                    }
                    // Divides each sample by 32768, so 16384 becomes 0.5 and -32768 becomes -1.0;
                    // an empty chunk stops here.
                    float[] samples = bookmark.length == 0 ? new float[]{} : new float[bookmark.length];
                    int i = 0;
                    while (i < bookmark.length) {
                        samples[i] = bookmark[i] / 32768.0f;
                        ++i;
                    }
                    if (samples.length == 0) {
                        return;
                    }
                    // Computes the mean of the squared samples. The 1e-8 threshold equals an RMS
                    // of 1e-4, about 3.3 in 16-bit units, so only near-zero signal is skipped.
                    double energy = 0.0;
                    float[] floatArray = samples;
                    int n = floatArray.length;
                    int sampleIndex = 0;
                    while (sampleIndex < n) {
                        double sample = floatArray[sampleIndex];
                        energy += sample * sample;
                        ++sampleIndex;
                    }
                    // Skip near-silent chunks
                    if (energy / samples.length < 1.0E-8) {
                        return;
                    }
                    OfflineStream stream = ((OfflineRecognizer) mediaActivity.recognizer).createStream();
                    try {
                        // The stream is told the chunk is 16000 Hz audio. The stream is released
                        // in the inner finally, even when decode or getResult throws.
                        stream.acceptWaveform(samples, 16000);
                        ((OfflineRecognizer) mediaActivity.recognizer).decode(stream);
                        String text = ((OfflineRecognizer) mediaActivity.recognizer).getResult(stream).getText();
                        // Null or blank text posts nothing; otherwise the trimmed caption is
                        // posted as a CaptionUpdateRunnable of kind 0 with the same bookmark id
                        // and mark.
                        if (text != null && !text.trim().isEmpty()) {
                            String caption = text.trim();
                            SignatureMark mark = (SignatureMark) mediaActivity.callback;
                            ((Handler) mediaActivity.handler).post(new CaptionUpdateRunnable(mediaActivity, bookmarkId, mark, caption, 0));
                        }
                    } finally {
                        stream.release();
                    }
                } catch (RuntimeException recognitionError) {
                    // A RuntimeException becomes a catch-up notice (CaptionUpdateRunnable kind 2)
                    // unless the chunk is already stale; other throwables are not caught here.
                    if (!mediaActivity.isStale(bookmarkId, (SignatureMark) mediaActivity.callback)) {
                        SignatureMark mark = (SignatureMark) mediaActivity.callback;
                        ((Handler) mediaActivity.handler).post(new CaptionUpdateRunnable(mediaActivity, bookmarkId, mark, "Call subtitles are catching up. Listening continues.", 2));
                    }
                } finally {
                    // Clears decoding under the shared lock on every exit: stale, silent, empty,
                    // successful or failed.
                    synchronized (mediaActivity.lock) {
                        mediaActivity.decoding = false;
                    }
                }
                return;
            }
            case 2: {
                LanguageDetector mediaPermissionFlow = (LanguageDetector) target;
                int askPermission = index;
                ProgressListener audioFocusHelper = (ProgressListener) payload;
                // Kind 2 acts only while index is the current request. It increments requestId,
                // cancels the pending task with interruption if there is one, and reports ERROR
                // with zero byte counts.
                if (!mediaPermissionFlow.isCurrentRequest(askPermission)) return;
                LanguageDetector downloadController = mediaPermissionFlow;
                ++downloadController.requestId;
                Future localizationManager = mediaPermissionFlow.pendingTask;
                if (localizationManager != null) {
                    localizationManager.cancel(true);
                }
                audioFocusHelper.onProgress(DownloadState.ERROR, 0L, 0L);
                return;
            }
            case 3: {
                CompanyChoice companyChoice = (CompanyChoice) target;
                int modelMb = index;
                ClosableProgressListener downloadListener = (ClosableProgressListener) payload;
                // Kind 3 reports the same ERROR state after checking the detector's current
                // request, but it neither cancels a task nor changes requestId.
                if (!((LanguageDetector) companyChoice.detector).isCurrentRequest(modelMb)) return;
                downloadListener.onProgress(DownloadState.ERROR, 0L, 0L);
                return;
            }
            case 4: {
                TranslationManager translationManager = (TranslationManager) target;
                String companyChoice = (String) payload;
                // Kind 4 posts a still-preparing notice for the key, and is skipped once
                // isCurrentAttempt no longer matches index and key.
                if (!translationManager.isCurrentAttempt(index, companyChoice)) return;
                translationManager.notifyProgress(companyChoice, "Still preparing in the background. You can keep using the app.", true, false);
                return;
            }
            case 5: {
                TranslationProgressUpdater target4 = (TranslationProgressUpdater) target;
                int progress = index;
                String fileName = (String) payload;
                // Kind 5 treats index as a percentage clamped to 0..100, so 130 shows as 100 and
                // -5 shows as 0.
                int safeProgress = Math.max(0, Math.min(100, progress));
                MainActivity hostActivity = target4.activity;
                TextView statusView = hostActivity.statusView;
                if (statusView != null) {
                    String string = hostActivity.localize(fileName);
                    hostActivity.documentImporter.getClass();
                    double downloadSizeGb = 2.757894128;
                    // Locale.US keeps a dot as the decimal separator; with one decimal place the
                    // fixed size renders as 2.8 GB.
                    statusView.setText(string + " " + safeProgress + "%  \u00b7  " + String.format(Locale.US, "%.1f GB", downloadSizeGb));
                    hostActivity.statusView.setTextColor(hostActivity.accentColor2);
                }
                hostActivity.updateDownloadState(hostActivity.hintView, false, true, false);
                TextView actionButton = hostActivity.actionButton3;
                if (actionButton != null) {
                    actionButton.setText(hostActivity.localize("Pause"));
                    hostActivity.actionButton3.setEnabled(true);
                }
                // setVisibility(0) is View.VISIBLE. The progress bar is switched to determinate so
                // that setProgress shows the clamped value.
                hostActivity.attachmentContainer.setVisibility(0);
                hostActivity.titleView2.setText(hostActivity.localize("Preparing premium translation"));
                hostActivity.downloadDetailView.setText(hostActivity.localize(fileName) + "  \u00b7  " + safeProgress + "%");
                hostActivity.progressBar.setIndeterminate(false);
                hostActivity.progressBar.setProgress(safeProgress);
                hostActivity.backButton.setVisibility(0);
                return;
            }
            case 6: {
                AudioFocusHelper target3 = (AudioFocusHelper) target;
                int durationMs = index;
                ComponentProvider listener = (ComponentProvider) payload;
                // Kind 6 records microphone audio. It doubles index into the AudioRecord buffer
                // size with an 8192 floor, so 3000 gives 8192 and 10000 gives 20000.
                int bufferSize = Math.max(durationMs * 2, 8192);
                // 192000 samples at 24000 Hz mono is eight seconds, the cap on one recording.
                int maxSamples = 192000;
                // Starts with room for 120000 samples, five seconds at 24000 Hz, and grows on
                // demand.
                short[] raw = new short[Math.max(1, 120000)];
                int total = 0;
                AudioRecord audioRecord = null;
                AudioEffect echo = null;
                AudioEffect suppressor = null;
                AudioEffect gain = null;
                // Wall-clock start time, used only to space the progress posts.
                long recordStartElapsed = System.currentTimeMillis();
                String message = null;
                try {
                    // Any result other than 0 (PERMISSION_GRANTED) fails before a recorder is
                    // created, and the message reaches the listener through the catch below.
                    if (target3.appContext.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        throw new SecurityException("Microphone permission is required to record your voice");
                    }
                    // Source 6 is VOICE_RECOGNITION, 16 is CHANNEL_IN_MONO and 2 is
                    // ENCODING_PCM_16BIT. A state other than 1 (STATE_INITIALIZED) means the
                    // recorder did not initialize.
                    audioRecord = new AudioRecord(6, 24000, 16, 2, bufferSize);
                    if (audioRecord.getState() != 1) {
                        throw new IllegalStateException("The microphone could not start");
                    }
                    int sessionId3 = audioRecord.getAudioSessionId();
                    // Audio effects are optional; the first failure stops setting up the rest
                    try {
                        if (AcousticEchoCanceler.isAvailable() && (echo = AcousticEchoCanceler.create(sessionId3)) != null) {
                            echo.setEnabled(true);
                        }
                        if (NoiseSuppressor.isAvailable() && (suppressor = NoiseSuppressor.create(sessionId3)) != null) {
                            suppressor.setEnabled(true);
                        }
                        if (AutomaticGainControl.isAvailable() && (gain = AutomaticGainControl.create(sessionId3)) != null) {
                            gain.setEnabled(true);
                        }
                    } catch (Exception effectError) {
                        // recording continues without the remaining effects
                    }
                    audioRecord.startRecording();
                    // Reads in chunks of half the buffer, with a minimum of 1024 samples; at the
                    // 8192 floor that is 4096.
                    int chunkSize = Math.max(1024, bufferSize / 2);
                    short[] chunk = new short[chunkSize];
                    long lastProgressPost = 0L;
                    // Stops when closedFlag is set or the cap is reached. toRead shrinks near the
                    // end, so total never exceeds 192000.
                    while (!target3.closedFlag.get() && total < maxSamples) {
                        int toRead = Math.min(chunk.length, maxSamples - total);
                        // Mode 0 is READ_BLOCKING; a negative count is an error code and aborts
                        // the recording.
                        int read = audioRecord.read(chunk, 0, toRead, 0);
                        if (read < 0) {
                            throw new IllegalStateException("The microphone stopped unexpectedly");
                        }
                        if (read > 0) {
                            // The buffer at least doubles: 119000 stored plus 4096 read exceeds
                            // 120000, so raw grows to 240000.
                            if (total + read > raw.length) {
                                raw = Arrays.copyOf(raw, Math.max(total + read, raw.length * 2));
                            }
                            System.arraycopy(chunk, 0, raw, total, read);
                            total += read;
                        }
                        long recordingElapsedMs = System.currentTimeMillis() - recordStartElapsed;
                        // Posts an elapsed-time update at most once every 180 ms; reads in between
                        // only append samples.
                        if (recordingElapsedMs - lastProgressPost < 180L) continue;
                        Handler handler = target3.mainHandler;
                        handler.post(new TimedTask(listener, recordingElapsedMs, 1));
                        lastProgressPost = recordingElapsedMs;
                    }
                } catch (Exception recordError) {
                    // Any Exception, from the permission check to a failed read, ends the
                    // recording and keeps its message; samples read so far stay in raw.
                    message = recordError.getMessage() != null ? recordError.getMessage() : "Voice recording is unavailable";
                } catch (Throwable fatal) {
                    if (echo != null) {
                        echo.release();
                    }
                    if (suppressor != null) {
                        suppressor.release();
                    }
                    if (gain != null) {
                        gain.release();
                    }
                    if (audioRecord != null) {
                        try {
                            audioRecord.stop();
                        } catch (Exception stopError) {
                            // the recorder may already be stopped
                        }
                        audioRecord.release();
                    }
                    target3.focusLost = false;
                    target3.abandonFocus();
                    short[] recorded = Arrays.copyOf(raw, total);
                    target3.mainHandler.post(new MultiActionTask(listener, recorded, 9));
                    throw fatal;
                }
                // The normal path and the Exception path share this cleanup: effects are released,
                // the recorder is stopped and released, and focusLost is cleared before
                // abandonFocus.
                if (echo != null) {
                    echo.release();
                }
                if (suppressor != null) {
                    suppressor.release();
                }
                if (gain != null) {
                    gain.release();
                }
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                    } catch (Exception stopError) {
                        // the recorder may already be stopped
                    }
                    audioRecord.release();
                }
                target3.focusLost = false;
                target3.abandonFocus();
                Handler handler2 = target3.mainHandler;
                // With no error, the listener gets exactly total samples rather than the larger
                // raw buffer.
                if (message == null) {
                    short[] recorded = Arrays.copyOf(raw, total);
                    handler2.post(new MultiActionTask(listener, recorded, 9));
                    return;
                }
                short[] partial = message.isEmpty() ? Arrays.copyOf(raw, total) : null;
                // The listener gets the partial samples (or null) with the failure message.
                final ComponentProvider failedListener = listener;
                final String failure = message;
                handler2.post(() -> failedListener.onRecordingFinished(partial, failure));
                return;
            }
            case 7:
                retryPendingTranslation();
                return;
            default: {
                // Any other kind passes index and payload to the holder's consumer unchanged.
                ResultHolder holder = (ResultHolder) target;
                int sessionId = index;
                Object matchedRequest = payload;
                holder.consumer.accept(sessionId, matchedRequest);
                return;
            }
        }
    }
}
