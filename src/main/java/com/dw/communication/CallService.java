/*
 * Runs a live speech-translation session on Android: it listens with the platform speech
 * recognizer, sends queued requests to TranslationEngine with a quality mode chosen from the
 * device tier and thermal state, and stops or requeues spoken output. startSession resets
 * everything, checks that translation models for the language pair are ready, and starts
 * listening. Posted tasks carry the sessionId they were made for. Any bump of sessionId or
 * speechGeneration turns older tasks and completions into no-ops. Two locks guard the shared
 * state: sessionState guards pending requests and throttle data, and resultQueue guards queued and
 * in-flight output. Memory-pressure callbacks can cancel the session, and close releases the
 * recognizer, the translator, the subtitle holder and the callback registration.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Several entry points (setSpokenTranslation, onTrimMemory, ensureRecognizer) repost themselves
 * through handler when called off the main looper, so their field changes happen on the main
 * thread.
 */
public final class CallService implements AutoCloseable, ComponentCallbacks2 {
    public final DeviceCapabilities deviceState;
    public final TranslationEngine engine;
    public final AppStore speaker;
    public final boolean manageAudioFocus;
    public final boolean ignoreThermal;
    /**
     * Every delayed task is posted here and removed by reference through the task fields below;
     * close removes everything still pending.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Monitor for entries, lastEntry, lastSeen, recentTexts, sentTimes, cooldowns and lastResult;
     * every read or write of those in this class happens inside synchronized (sessionState).
     */
    public final MessageThrottle sessionState = new MessageThrottle();
    public final ResultQueue resultQueue;
    public final AudioManager audioManager;
    public AudioFocusRequest audioFocusRequest;
    /**
     * Cleared, and focus abandoned, only in cancelAll, and only when manageAudioFocus is set and
     * audioManager exists.
     */
    public boolean audioFocusHeld;
    public SpeechRecognizer recognizer;
    public int retryCount;
    /**
     * True while a translation is being played; scheduleSpeak does nothing while it is set, so
     * only one output runs at a time.
     */
    public boolean speaking;
    public boolean speakTranslations;
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(2);
    public SpeechCallback listener;
    public boolean preferLongInput;
    public boolean reconnecting;
    /**
     * Incremented twice per startSession, once inside cancelAll and once directly, and compared by
     * startListening, scheduleSpeak, scheduleRestart and startNextRequest before they act.
     */
    public int sessionId;
    /**
     * Captured by in-flight speech; finishSpeech only acts when the captured value still matches.
     */
    public int speechGeneration;
    public SpeechControllerTask speechTimeoutTask;
    public SpeechRequest currentRequest;
    public CaptionRunnable sessionTimeout;
    public VoiceSessionTask timeoutTask;
    public boolean listening;
    public boolean closed;
    public boolean callbacksRegistered;
    /**
     * "Auto" means no fixed source language; startListening then uses language detection where the
     * platform supports it.
     */
    public String languageSetting = "Auto";
    public String languageName = "English";
    public VoiceSessionTask speakTask;
    public VoiceSessionTask restartTask;
    public boolean preparing;
    public boolean forceOnline;
    public boolean onDeviceRecognizer;
    public final Activity activity;
    public final Context appContext;
    /**
     * SystemClock.uptimeMillis of the latest recognition result, used by scheduleSpeak to compute
     * its delay.
     */
    public long lastSpeechTime;
    public QuickTranslator quickTranslator;
    /** The on-device subtitle recognizer and its audio, made on the first thermal-safe start. */
    public WorkExecutorHolder workExecutor;
    /**
     * Keys are lowercase English language names; startListening lowercases languageSetting with
     * Locale.US before lookup, so "Hindi" and "HINDI" both map to "hi-IN".
     */
    public static final HashMap<String, String> LANGUAGE_CODES;

    static {
        LANGUAGE_CODES = new HashMap<>();

        // The values double as the allowed-language list for auto detection on API 34 and later.
        LANGUAGE_CODES.put("english", "en-IN");
        LANGUAGE_CODES.put("chinese", "zh-CN");

        LANGUAGE_CODES.put("hindi", "hi-IN");
        LANGUAGE_CODES.put("tamil", "ta-IN");
        LANGUAGE_CODES.put("telugu", "te-IN");
        LANGUAGE_CODES.put("kannada", "kn-IN");
        LANGUAGE_CODES.put("malayalam", "ml-IN");
        LANGUAGE_CODES.put("marathi", "mr-IN");
        LANGUAGE_CODES.put("gujarati", "gu-IN");
        LANGUAGE_CODES.put("bengali", "bn-IN");
        LANGUAGE_CODES.put("punjabi", "pa-IN");
        LANGUAGE_CODES.put("urdu", "ur-IN");
        LANGUAGE_CODES.put("odia", "or-IN");
        LANGUAGE_CODES.put("assamese", "as-IN");
        LANGUAGE_CODES.put("nepali", "ne-NP");

        LANGUAGE_CODES.put("arabic", "ar");
        LANGUAGE_CODES.put("spanish", "es");
        LANGUAGE_CODES.put("french", "fr");
        LANGUAGE_CODES.put("german", "de");
        LANGUAGE_CODES.put("portuguese", "pt");
        LANGUAGE_CODES.put("russian", "ru");
        LANGUAGE_CODES.put("japanese", "ja");
        LANGUAGE_CODES.put("korean", "ko");

        LANGUAGE_CODES.put("indonesian", "id");
        LANGUAGE_CODES.put("vietnamese", "vi");
        LANGUAGE_CODES.put("thai", "th");
        LANGUAGE_CODES.put("turkish", "tr");
        LANGUAGE_CODES.put("italian", "it");
        LANGUAGE_CODES.put("dutch", "nl");
        LANGUAGE_CODES.put("polish", "pl");
        LANGUAGE_CODES.put("ukrainian", "uk");
        LANGUAGE_CODES.put("swahili", "sw");
        LANGUAGE_CODES.put("persian", "fa");
    }

    public CallService(Activity activity, TranslationEngine engine, AppStore callbacks) {
        // Defaults: audio focus managed, low-power mode off, thermal ignore off.
        this(activity, engine, callbacks, true, false, false);
    }

    public CallService(Activity activity,
                TranslationEngine engine,
                AppStore callbacks,
                boolean manageAudioFocus,
                boolean lowPowerMode,
                boolean ignoreThermal) {
        // maxChars is set before any use of the queue; endSession calls trim after putting text
        // back.
        ResultQueue queue = new ResultQueue();
        queue.items = new ArrayDeque<>();
        queue.maxChars = 1600;
        resultQueue = queue;
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.engine = engine;
        this.speaker = callbacks;
        this.manageAudioFocus = manageAudioFocus;
        this.ignoreThermal = ignoreThermal;
        DeviceCapabilities capabilities = new DeviceCapabilities(0);
        Context applicationContext = appContext.getApplicationContext();
        capabilities.powerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
        capabilities.lowPowerMode = lowPowerMode;
        boolean echoCancelerAvailable = false;
        // A RuntimeException from the platform check is treated as no echo canceler.
        try {
            echoCancelerAvailable = AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException ignored) {
        }
        capabilities.echoCancelerAvailable = echoCancelerAvailable;
        boolean arm64 = false;
        // Any arm64-v8a entry in the supported ABI list counts, regardless of order or case.
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equalsIgnoreCase(abi)) {
                arm64 = true;
                break;
            }
        }
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        long totalMemoryMb = 0L;
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Bytes to MiB by integer division; for example 8589934592 bytes gives 8192.
            totalMemoryMb = memoryInfo.totalMem / 1048576L;
        }
        long freeStorageMb = 0L;
        try {
            // If StatFs fails, freeStorageMb stays 0, which forces tier 1 below.
            freeStorageMb = new StatFs(applicationContext.getFilesDir().getAbsolutePath()).getAvailableBytes() / 1048576L;
        } catch (RuntimeException ignored) {
        }
        PackageManager packageManager = applicationContext.getPackageManager();
        boolean vulkan = packageManager != null
                && (packageManager.hasSystemFeature("android.hardware.vulkan.level")
                        || packageManager.hasSystemFeature("android.hardware.vulkan.version"));
        // Performance tier from Android version, ABI, RAM, free storage and Vulkan support.
        int tier;
        // Example: API 33, arm64, 12000 MiB RAM and 20000 MiB free fails no tier-1 test, but 12000
        // < 12288 gives tier 2; with 16000 MiB RAM, tier is 4 if Vulkan is present and 3
        // otherwise.
        if (Build.VERSION.SDK_INT < 29 || !arm64 || totalMemoryMb < 8192L || freeStorageMb < 8192L) {
            tier = 1;
        } else if (totalMemoryMb < 12288L || freeStorageMb < 10240L) {
            tier = 2;
        } else {
            tier = vulkan ? 4 : 3;
        }
        capabilities.performanceTier = tier;
        this.deviceState = capabilities;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Registers for memory callbacks; callbacksRegistered lets close unregister exactly once.
        appContext.registerComponentCallbacks(this);
        callbacksRegistered = true;
    }

    public final void startSession(String sourceLanguage, String outputLanguage, boolean active, SpeechCallback listener, boolean longPauses) {
        // Must run before listener is assigned, since cancelAll nulls listener at its end.
        cancelAll();
        // Null, empty or blank input falls back to "Auto" and "English"; other values are stored
        // trimmed.
        languageSetting = sourceLanguage == null || sourceLanguage.trim().isEmpty()
                ? "Auto"
                : sourceLanguage.trim();
        languageName = outputLanguage == null || outputLanguage.trim().isEmpty()
                ? "English"
                : outputLanguage.trim();
        this.speakTranslations = active;
        this.listener = listener;
        reconnecting = true;
        preferLongInput = longPauses;
        // sessionId was already bumped inside cancelAll; this second bump gives the new session
        // its own id, and the tasks made below carry it.
        int targetSession = ++sessionId;
        preparing = true;
        forceOnline = false;
        retryCount = 0;
        // listener must be non-null; it is dereferenced here without a check.
        listener.onWarning("Preparing translation languages...");
        VoiceSessionTask startListening = new VoiceSessionTask(this, targetSession, 2);
        ClosableProgressListener stopStartup = new ClosableProgressListener(this, targetSession);
        // run() is called directly on the current thread, not posted to the handler.
        startListening.run();
        String source = languageSetting;
        String output = languageName;
        // The source name is derived: a fixed source is canonicalized; with Auto it is "English",
        // or "Chinese" when the output is English, so a pair of two distinct names is used for
        // readiness checks.
        String outputName = TranslationEngine.canonicalLanguage(output);
        String sourceName = "English";
        if (source != null && !source.trim().isEmpty() && !"Auto".equalsIgnoreCase(source.trim())) {
            sourceName = TranslationEngine.canonicalLanguage(source);
        } else if ("English".equalsIgnoreCase(TranslationEngine.canonicalLanguage(outputName))) {
            sourceName = "Chinese";
        }
        boolean translationEnabled = engine.configStore.isOnDeviceTranslationEnabled();
        // First path: on-device translation enabled, distinct normalized keys, route code other
        // than 14, and a route of exactly one step.
        boolean fastReady = translationEnabled
                && !TranslationEngine.normalizeLanguageKey(sourceName).equals(TranslationEngine.normalizeLanguageKey(outputName))
                && ModelManager.routeCode(sourceName, outputName) != 14
                && engine.offlineRouter.countSteps(sourceName, outputName, false) == 1;
        // Second path: the fallback is enabled, both languages normalize to a model name, and the
        // names differ ignoring case.
        boolean apiReady = translationEnabled
                && engine.configStore.isMlKitFallbackEnabled()
                && engine.offlineDownloader.normalizeLanguage(sourceName) != null
                && engine.offlineDownloader.normalizeLanguage(outputName) != null
                && !sourceName.equalsIgnoreCase(outputName);
        // With neither path usable, stopStartup is called with the message and true, and no
        // preparation timeout is ever posted.
        if (!fastReady && !apiReady) {
            stopStartup.onResult("Another translation engine is active.", true);
            return;
        }
        AtomicBoolean finished = new AtomicBoolean(false);
        // outstanding starts at 1 or 2, one per path that will report to preparePath; finished is
        // shared with the timeout and the poster.
        AtomicInteger outstanding = new AtomicInteger((fastReady ? 1 : 0) + (apiReady ? 1 : 0));
        MultiActionTask preparationTimeout = new MultiActionTask(finished, stopStartup, 7);
        // The preparation timeout fires after 30 s on the engine's main handler unless something
        // removes it first.
        engine.mainHandler.postDelayed(preparationTimeout, 30000L);
        ResultPoster preparePath = new ResultPoster(this.engine, finished, preparationTimeout, stopStartup, outstanding);
        // The labeled block lets the pending-download case break out, skipping the submission but
        // still reaching the apiReady section.
        prepareFastPath:
        {
            if (fastReady) {
                // The pair conditions are checked again, now including engine.shuttingDown. If they
                // fail, false is still reported so the outstanding count is met.
                if (!engine.shuttingDown
                        && engine.configStore.isOnDeviceTranslationEnabled()
                        && !TranslationEngine.normalizeLanguageKey(sourceName).equals(TranslationEngine.normalizeLanguageKey(outputName))
                        && ModelManager.routeCode(sourceName, outputName) != 14
                        && engine.offlineRouter.countSteps(sourceName, outputName, false) == 1) {
                    // With every route model already installed, the pair is marked and success is
                    // reported at once, with no download.
                    if (engine.offlineRouter.hasInstalledRouteModels(sourceName, outputName)) {
                        engine.premiumStore.markRepaired("best", sourceName, outputName, true);
                        preparePath.accept(Boolean.TRUE);
                    } else {
                        // Key has the form sourceKey>outputKey and is used both for
                        // pendingCallbacks and activeKeys.
                        String pairKey = TranslationEngine.normalizeLanguageKey(sourceName) + ">" + TranslationEngine.normalizeLanguageKey(outputName);
                        // The waiter is registered and the key claimed under one pendingLock hold,
                        // so the two steps are never seen apart by other holders of that lock.
                        synchronized (engine.pendingLock) {
                            ((List) engine.pendingCallbacks.computeIfAbsent(pairKey, new ai.onnxruntime.a_2(15))).add(preparePath);
                            // A download for this pair is already running; it will notify the waiter.
                            if (!engine.activeKeys.add(pairKey)) {
                                break prepareFastPath;
                            }
                        }
                        // A rejected submission is reported as a failed download for pairKey, so
                        // the key claimed above is not left in activeKeys.
                        try {
                            // The download runs on bestExecutor; its completion is reported
                            // through the pending callbacks registered for pairKey.
                            engine.bestExecutor.execute(new BackgroundTaskRunner(engine, sourceName, outputName, pairKey, 26));
                        } catch (RuntimeException e) {
                            engine.finishDownload(pairKey, false);
                        }
                    }
                } else {
                    preparePath.accept(Boolean.FALSE);
                }
            }
        }
        // This path's result also reaches preparePath, through ConsumerAdapter, counting as the
        // second outstanding report.
        if (apiReady) {
            TranslationManager speechModels = engine.offlineDownloader;
            BooleanCallback modelCallback = new ConsumerAdapter(preparePath);
            String sourceModel = speechModels.normalizeLanguage(sourceName);
            String outputModel = speechModels.normalizeLanguage(outputName);
            if (sourceModel != null && outputModel != null) {
                // The same model for both sides needs one readiness check; distinct models share a
                // countdown so one combined result is delivered.
                if (sourceModel.equals(outputModel)) {
                    speechModels.checkLanguageReady(sourceModel, new PendingLoadCallback(speechModels, modelCallback, sourceModel));
                } else {
                    // One count per language check; allReady starts true.
                    AtomicInteger remaining = new AtomicInteger(2);
                    AtomicBoolean allReady = new AtomicBoolean(true);
                    ModelCountdown countdown = new ModelCountdown(allReady, remaining, modelCallback, 1);
                    speechModels.checkLanguageReady(sourceModel, new PendingLoadCallback(speechModels, countdown, sourceModel));
                    speechModels.checkLanguageReady(outputModel, new PendingLoadCallback(speechModels, countdown, outputModel));
                }
            } else {
                // Reporting false still gives preparePath its expected report for this path.
                modelCallback.onResult(false);
            }
        }
    }

    public final void setSpokenTranslation(boolean active) {
        // Called off the main thread, the change is reposted to handler and applied later, not
        // now.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new BooleanDispatchRunnable(1, this, active));
            return;
        }
        this.speakTranslations = active;
        if (active) {
            // Turning output on immediately tries to play anything already queued for the current
            // session.
            scheduleSpeak(sessionId);
        } else {
            if (speakTask != null) handler.removeCallbacks(speakTask);
            speakTask = null;
            if (speechTimeoutTask != null) handler.removeCallbacks(speechTimeoutTask);
            speechTimeoutTask = null;
            // Turning output off discards queued text, and endSession(false) drops the in-flight
            // item instead of requeueing it.
            resultQueue.clear();
            endSession(false);
        }
    }

    @Override
    public final void close() {
        // Set first so methods that check closed stop acting while teardown runs.
        closed = true;
        cancelAll();
        // Clears every message on handler, including tasks not tracked in the task fields.
        handler.removeCallbacksAndMessages(null);
        QuickTranslator translator = quickTranslator;
        if (translator != null) {
            ((AtomicBoolean) translator.stopped).set(true);
            translator.cancel();
            ((ExecutorService) translator.executor).shutdown();
            quickTranslator = null;
        }
        destroyRecognizer();
        WorkExecutorHolder subtitles = workExecutor;
        if (subtitles != null) {
            // Released first, so audio still arriving from the call screen is dropped.
            subtitles.released.set(true);
            subtitles.reset();
        }
        if (callbacksRegistered) {
            try {
                // Failures while unregistering are ignored; the flag is cleared either way.
                appContext.unregisterComponentCallbacks(this);
            } catch (Exception ignored) {
            }
            callbacksRegistered = false;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public final void onLowMemory() {
        // Treated as the most severe trim level, so it cancels the session.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    @Override
    public final void onTrimMemory(int level) {
        // Ignored after close; off-main-thread calls are posted to handler with the level.
        if (closed) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new VoiceSessionTask(this, level, 1));
            return;
        }
        trimMemory(level);
    }

    public final void trimMemory(int level) {
        if (closed) return;
        // TRIM_MEMORY_RUNNING_CRITICAL is 15, so UI_HIDDEN (20) and COMPLETE (80) also cancel the
        // session and free the recognizer; RUNNING_LOW (10) only clears throttle state, and lower
        // levels do nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            cancelAll();
            destroyRecognizer();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            synchronized (sessionState) {
                sessionState.recentTexts.clear();
                sessionState.sentTimes.clear();
                sessionState.cooldowns.clear();
                sessionState.lastResult = "";
            }
        }
    }

    public final void ensureRecognizer() {
        if (closed) return;
        // Returns early without reposting if a recognizer already exists.
        if (recognizer != null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new TaskRunnable(this, 0));
            return;
        }
        try {
            createRecognizer();
        } catch (Exception e) {
            // On any failure, a half-built recognizer is destroyed so the next attempt starts from
            // null.
            destroyRecognizer();
        }
    }

    public final void createRecognizer() {
        if (recognizer != null) return;
        // The on-device recognizer is used on API 31+ when available and forceOnline is false;
        // otherwise the default recognizer is used, and IllegalStateException is thrown when
        // neither exists.
        if (!forceOnline
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && SpeechRecognizer.isOnDeviceRecognitionAvailable(activity)) {
            recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(activity);
            onDeviceRecognizer = true;
        } else if (SpeechRecognizer.isRecognitionAvailable(activity)) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            onDeviceRecognizer = false;
        } else {
            throw new IllegalStateException("Speech recognition unavailable.");
        }
        SpeechRecognizer currentRecognizer = recognizer;
        int recognizerSession = sessionId;
        // The listener is bound to this recognizer instance and to the sessionId current at
        // creation.
        currentRecognizer.setRecognitionListener(new VoiceRecognitionListener(this, currentRecognizer, recognizerSession));
    }

    public final void destroyRecognizer() {
        SpeechRecognizer currentRecognizer = recognizer;
        if (currentRecognizer == null) return;
        // Exceptions from destroy are ignored so the fields below are always reset.
        try {
            currentRecognizer.destroy();
        } catch (Exception ignored) {
        }
        recognizer = null;
        onDeviceRecognizer = false;
        listening = false;
    }

    public final void startListening(int targetSession) {
        if (closed) return;
        if (targetSession != sessionId) return;
        if (listener == null) return;
        // Any exception, including the IllegalStateException from createRecognizer, lands in the
        // catch below.
        try {
            createRecognizer();
            // Long-input mode asks for 5 hypotheses, a 500 ms minimum utterance, and 1200/1800 ms
            // silence limits; the default is 3, 350 ms and 550/900 ms.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, preferLongInput ? 5 : 3)
                    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, onDeviceRecognizer)
                    .putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", preferLongInput ? 500L : 350L)
                    .putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", preferLongInput ? 1200L : 550L)
                    .putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", preferLongInput ? 1800L : 900L)
                    .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
            // "Auto" has no entry in LANGUAGE_CODES, so it yields null here; the extra check also
            // keeps a fixed code from being used with Auto.
            String languageCode = LANGUAGE_CODES.get(languageSetting.toLowerCase(Locale.US));
            if (languageCode != null && !"Auto".equalsIgnoreCase(languageSetting)) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
            } else if (Build.VERSION.SDK_INT >= 34) {
                intent.putExtra(RecognizerIntent.EXTRA_ENABLE_LANGUAGE_DETECTION, true);
                intent.putStringArrayListExtra(RecognizerIntent.EXTRA_LANGUAGE_DETECTION_ALLOWED_LANGUAGES,
                        new ArrayList<>(LANGUAGE_CODES.values()));
            }
            recognizer.startListening(intent);
            listening = true;
            // A 12 s timeout tied to this session is posted once listening starts.
            scheduleTimeout(12_000, targetSession);
            updateListenerState(listener);
        } catch (Exception e) {
            listening = false;
            destroyRecognizer();
            if (listener != null) {
                // reconnecting is true for a started session and false after cancelAll, which
                // picks between the two messages.
                if (reconnecting) {
                    listener.onReconnecting("Voice recognition is reconnecting.");
                } else {
                    listener.onError("Voice recognition is unavailable on this phone.");
                }
            }
            // The retry is a no-op unless the session is still current, reconnecting and has a
            // listener.
            scheduleRestart(1_500, targetSession);
        }
    }

    /**
     * Handles a recognition result: unless the new text overlaps the
     * translation in flight, that translation is put back at the front of
     * the queue; then the next queued request is scheduled.
     */
    public static void onResultsReceived(CallService service, String rawText, boolean translate) {
        // The time is recorded even while inactive, since it paces the 900 ms gap in
        // scheduleSpeak.
        service.lastSpeechTime = SystemClock.uptimeMillis();
        // Does nothing else while spoken translation is off.
        if (!service.speakTranslations) return;
        if (translate && service.speaking) {
            boolean duplicateCandidate = false;
            synchronized (service.resultQueue) {
                QueuedResult inFlight = (QueuedResult) service.resultQueue.inFlight;
                if (inFlight != null) {
                    String incoming = MessageThrottle.normalize(rawText);
                    String current = MessageThrottle.normalize(((QueuedResult) service.resultQueue.inFlight).text);
                    // Example: if the in-flight text normalizes to "good morning everyone" and the
                    // new text to "good morning", one contains the other, so the current output
                    // keeps playing; texts shorter than 3 characters never count as duplicates.
                    duplicateCandidate = incoming.length() >= 3
                            && !current.isEmpty()
                            && (current.contains(incoming) || incoming.contains(current));
                }
            }
            // A non-duplicate result interrupts playback and puts the in-flight item back at the
            // front of the queue.
            if (!duplicateCandidate) service.endSession(true);
        }
        service.scheduleSpeak(service.sessionId);
    }

    public final void scheduleSpeak(int targetSession) {
        if (closed) return;
        if (targetSession != sessionId) return;
        if (!speakTranslations) return;
        if (speaker == null) return;
        if (speaking) return;
        synchronized (resultQueue) {
            // An empty queue posts no task.
            if (((ArrayDeque) resultQueue.items).isEmpty()) return;
        }
        // Any earlier pending speak task is replaced, so at most one is posted.
        if (speakTask != null) handler.removeCallbacks(speakTask);
        speakTask = null;
        // Waits until at least 900 ms have passed since the last recognition result.
        long delay = Math.max(0L, 900L - Math.max(0L, SystemClock.uptimeMillis() - lastSpeechTime));
        speakTask = new VoiceSessionTask(this, targetSession, 3);
        handler.postDelayed(speakTask, delay);
    }

    public final void scheduleRestart(long delay, int targetSession) {
        if (closed) return;
        if (!reconnecting || targetSession != sessionId || listener == null) return;
        if (restartTask != null) handler.removeCallbacks(restartTask);
        restartTask = new VoiceSessionTask(this, targetSession, 0);
        // Delays below 80 ms are raised to 80 ms; any earlier restart task is replaced.
        handler.postDelayed(restartTask, Math.max(80L, delay));
    }

    /**
     * Takes the next queued request, picks a quality mode and sends it
     * for translation.
     */
    public final void startNextRequest(int targetSession) {
        if (closed) return;
        if (targetSession != sessionId) return;
        // preparing blocks new requests from startSession until it is cleared.
        if (listener == null || preparing) return;
        SpeechRequest next;
        synchronized (sessionState) {
            // Only one request runs at a time, and it is taken from entries under the same lock
            // that guards lastEntry.
            if (sessionState.lastEntry != null) return;
            sessionState.lastEntry = (SpeechRequest) sessionState.entries.pollFirst();
            // lastSeen is set to now when a request is taken, or 0 when the queue was empty.
            sessionState.lastSeen = sessionState.lastEntry == null ? 0L : SystemClock.uptimeMillis();
            next = sessionState.lastEntry;
        }
        if (next == null) return;
        // Any earlier request timeout is removed before the new one is posted.
        cancelSessionTimeout(null);
        currentRequest = next;
        sessionTimeout = new CaptionRunnable(this, targetSession, next, 7);
        // The 15 s timeout holds this exact request, which lets cancelSessionTimeout tell it apart
        // from later ones.
        handler.postDelayed(sessionTimeout, 15000L);

        String languageSetting = this.languageSetting;
        String targetLangEn = languageName;
        DeviceCapabilities ds = deviceState;
        int tier = ds.performanceTier;
        int thermalStatus = 0;
        if (Build.VERSION.SDK_INT >= 29) {
            PowerManager powerManager = (PowerManager) ds.powerManager;
            if (powerManager != null) {
                try {
                    // On API below 29, or when the lookup throws, thermal status is treated as 0
                    // (none).
                    thermalStatus = powerManager.getCurrentThermalStatus();
                } catch (RuntimeException e) {
                    thermalStatus = 0;
                }
            }
        }
        // Quality mode from the device tier and the current thermal state.
        int mode;
        // Example: tier 4, thermal LIGHT, echo canceler present and not low power gives mode 3;
        // tier 2 stops at 2; tier 1 or thermal SEVERE or worse gives 1.
        if (tier != 1 && thermalStatus < PowerManager.THERMAL_STATUS_SEVERE) {
            mode = 2;
            if (thermalStatus < PowerManager.THERMAL_STATUS_MODERATE
                    && ds.echoCancelerAvailable
                    && !ds.lowPowerMode
                    && tier != 2) {
                mode = 3;
            }
        } else {
            mode = 1;
        }
        AppStore myCallbacks = speaker;

        boolean translateMode = speakTranslations && myCallbacks != null;
        boolean enhance = mode == 3;
        // Modes 1 and 2 take the "basic" path in submitRequest; only mode 3 sends no style.
        boolean useBasicEnhance = mode != 3;

        // Listeners are told translation started before the engine call is made.
        if (listener != null) listener.onTranslating();

        submitRequest(targetSession, next, languageSetting, targetLangEn, translateMode, enhance, useBasicEnhance, 0);
    }

    public final void cancelSessionTimeout(SpeechRequest expectedRequest) {
        // With a non-null argument, only the timeout of that same request is cleared, so a late
        // callback for an older request leaves a newer timeout in place.
        if (expectedRequest != null && currentRequest != expectedRequest) return;
        if (sessionTimeout != null) handler.removeCallbacks(sessionTimeout);
        sessionTimeout = null;
        currentRequest = null;
    }

    public final void cancelTimeout() {
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
    }

    public final void scheduleTimeout(long delayMs, int targetSession) {
        cancelTimeout();
        // Replaces any earlier timeout, so only one is pending.
        timeoutTask = new VoiceSessionTask(this, targetSession, 4);
        handler.postDelayed(timeoutTask, delayMs);
    }

    public final void endSession(boolean queuePendingPartial) {
        // Without active output it returns before stopping playback or touching the queue.
        if (!speaking) return;
        // Bumping speechGeneration makes finishSpeech ignore completions from the request that was
        // running.
        ++speechGeneration;
        if (speechTimeoutTask != null) handler.removeCallbacks(speechTimeoutTask);
        speechTimeoutTask = null;
        speaking = false;
        // true requeues the in-flight item at the front and adds its length to queuedChars before
        // trim; false just drops it.
        if (queuePendingPartial) {
            synchronized (resultQueue) {
                QueuedResult inFlight = (QueuedResult) resultQueue.inFlight;
                if (inFlight != null) {
                    ((ArrayDeque) resultQueue.items).addFirst(inFlight);
                    resultQueue.queuedChars += ((QueuedResult) resultQueue.inFlight).text.length();
                    resultQueue.inFlight = null;
                    resultQueue.trim();
                }
            }
        } else {
            synchronized (resultQueue) {
                resultQueue.inFlight = null;
            }
        }
        // Playback is stopped after the queue is updated.
        if (speaker != null) speaker.stopPlayback();
    }

    /**
     * Bumping sessionId and speechGeneration turns every already-posted task and callback carrying the
     * old values into a no-op. This method also nulls listener at the end, so callers must assign
     * a new listener after calling it, never before.
     */
    public final void cancelAll() {
        // reconnecting false stops scheduleRestart from posting new restarts for the session being
        // cancelled.
        reconnecting = false;
        sessionId++;
        preparing = false;
        if (restartTask != null) handler.removeCallbacks(restartTask);
        restartTask = null;
        cancelTimeout();
        cancelSessionTimeout(null);
        if (speakTask != null) handler.removeCallbacks(speakTask);
        speakTask = null;
        if (speechTimeoutTask != null) handler.removeCallbacks(speechTimeoutTask);
        speechTimeoutTask = null;
        // Queued and in-flight output is discarded, not requeued as endSession(true) would.
        resultQueue.clear();
        speechGeneration++;
        speaking = false;
        if (quickTranslator != null) quickTranslator.cancel();
        synchronized (sessionState) {
            sessionState.entries.clear();
            sessionState.recentTexts.clear();
            sessionState.sentTimes.clear();
            sessionState.cooldowns.clear();
            sessionState.lastEntry = null;
            sessionState.lastSeen = 0L;
            sessionState.lastResult = "";
        }
        // cancel is tried first and its failure ignored; destroyRecognizer then releases the
        // instance.
        if (recognizer != null) {
            try {
                recognizer.cancel();
            } catch (Exception ignored) {
            }
        }
        destroyRecognizer();
        if (speaker != null) speaker.stopPlayback();
        // Focus is abandoned through the request object when one is stored, else through the
        // listener; failures are ignored and the flags cleared.
        if (manageAudioFocus && audioManager != null && audioFocusHeld) {
            try {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                } else {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            } catch (Exception ignored) {
            }
            audioFocusHeld = false;
            audioFocusRequest = null;
        }
        listener = null;
    }

    public final void submitRequest(int targetSession, SpeechRequest job, String sourceLanguage, String outputLanguage,
                               boolean translate, boolean enhance, boolean useBasicEnhance, int attempt) {
        // attempt and the quality flags travel with the result listener, which receives the
        // engine's result for this job.
        TranslationResultListener entry = new TranslationResultListener(targetSession, attempt, job, this, sourceLanguage, outputLanguage, translate, enhance);
        // Non-mode-3 requests pass "basic" and true; mode 3 passes null and false.
        if (useBasicEnhance) {
            engine.translateWithTimeout(job.text, sourceLanguage, outputLanguage, job.context, "basic", true, entry);
        } else {
            engine.translateWithTimeout(job.text, sourceLanguage, outputLanguage, job.context, null, false, entry);
        }
    }

    /**
     * Only the current speechGeneration may finish a request. Stale completions after endSession or
     * cancelAll are dropped.
     */
    public final void finishSpeech(int expectedGeneration, int targetSession) {
        // A stale generation is ignored entirely: no state change and no next item.
        if (expectedGeneration != speechGeneration) return;
        if (speechTimeoutTask != null) handler.removeCallbacks(speechTimeoutTask);
        speechTimeoutTask = null;
        speaking = false;
        synchronized (resultQueue) {
            resultQueue.inFlight = null;
        }
        // After a completion, the next queued item is scheduled for the given session.
        scheduleSpeak(targetSession);
    }

    public static String extractTopResult(Bundle results) {
        if (results == null) return "";
        ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Returns the trimmed first hypothesis, or "" for a null bundle, missing or empty list, or
        // a null first entry.
        return list != null && !list.isEmpty() && list.get(0) != null ? list.get(0).trim() : "";
    }

    public final void updateListenerState(SpeechCallback listener) {
        if (listener == null) return;
        // onListening is always sent; onTranslating follows only when a request is still running.
        listener.onListening();
        boolean translating;
        synchronized (sessionState) {
            translating = sessionState.lastEntry != null;
        }
        if (translating) {
            listener.onTranslating();
        }
    }
}
