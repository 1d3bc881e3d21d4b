package com.dw.communication;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.k2fsa.sherpa.onnx.GeneratedAudio;
import com.k2fsa.sherpa.onnx.GenerationConfig;
import com.k2fsa.sherpa.onnx.OfflineTts;
import com.k2fsa.sherpa.onnx.OfflineTtsConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsModelConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsSupertonicModelConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsVitsModelConfig;
import com.k2fsa.sherpa.onnx.OfflineTtsZipVoiceModelConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

import app.remote.BackendClient;
import app.workflow.WorkflowClient;
import util.StringFormatter;

/**
 * Voice kinds of {@link VoiceItem}: 1 automatic, 2 my voice, 3 local neural voice,
 * 4 world neural voice, 5 phone voice.
 */
public final class AppStore implements AutoCloseable {

    /**
     * Maps lower-case English language names to BCP 47 tags for toLocale, which falls back to
     * en-IN for any name not listed. Sanskrit shares hi-IN with Hindi, so both languages resolve
     * to the same phone-voice locale and to the same selected_voice_ and pinned_voice_ preference
     * keys. The Indian languages carry an -IN region, while most of the rest carry only a language
     * code.
     */
    public static final HashMap<String, String> LANGUAGE_LOCALES = new HashMap<>();
    static {
        LANGUAGE_LOCALES.put("english", "en-IN"); LANGUAGE_LOCALES.put("chinese", "zh-CN");
        LANGUAGE_LOCALES.put("hindi", "hi-IN"); LANGUAGE_LOCALES.put("tamil", "ta-IN");
        LANGUAGE_LOCALES.put("telugu", "te-IN"); LANGUAGE_LOCALES.put("kannada", "kn-IN");
        LANGUAGE_LOCALES.put("malayalam", "ml-IN"); LANGUAGE_LOCALES.put("marathi", "mr-IN");
        LANGUAGE_LOCALES.put("gujarati", "gu-IN"); LANGUAGE_LOCALES.put("bengali", "bn-IN");
        LANGUAGE_LOCALES.put("punjabi", "pa-IN"); LANGUAGE_LOCALES.put("urdu", "ur-IN");
        LANGUAGE_LOCALES.put("odia", "or-IN"); LANGUAGE_LOCALES.put("assamese", "as-IN");
        LANGUAGE_LOCALES.put("nepali", "ne-NP"); LANGUAGE_LOCALES.put("sanskrit", "hi-IN");
        LANGUAGE_LOCALES.put("arabic", "ar"); LANGUAGE_LOCALES.put("spanish", "es");
        LANGUAGE_LOCALES.put("french", "fr"); LANGUAGE_LOCALES.put("german", "de");
        LANGUAGE_LOCALES.put("portuguese", "pt"); LANGUAGE_LOCALES.put("russian", "ru");
        LANGUAGE_LOCALES.put("japanese", "ja"); LANGUAGE_LOCALES.put("korean", "ko");
        LANGUAGE_LOCALES.put("indonesian", "id"); LANGUAGE_LOCALES.put("vietnamese", "vi");
        LANGUAGE_LOCALES.put("thai", "th"); LANGUAGE_LOCALES.put("turkish", "tr");
        LANGUAGE_LOCALES.put("italian", "it"); LANGUAGE_LOCALES.put("dutch", "nl");
        LANGUAGE_LOCALES.put("polish", "pl"); LANGUAGE_LOCALES.put("ukrainian", "uk");
        LANGUAGE_LOCALES.put("swahili", "sw"); LANGUAGE_LOCALES.put("persian", "fa");
    }

    public final Context appContext;
    public final boolean skipCloneService;
    public final SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single worker thread runs, one at a time, every in-process generation queued by speak
     * and the engine release queued by onMemoryPressure, so that release cannot overlap a
     * generation on the same thread; close shuts it down.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    /**
     * Supplies the clone engine's models directory and the readiness and memory checks behind
     * canUseCloneVoice.
     */
    public final VoiceModelManager2 cloneStore;
    public final VoiceProfileStore profileStore;
    /**
     * Holds the installed voice packs: the install checks, per-pack inference settings,
     * directories, shared runtime directory and rule FST paths that getLocalTts reads.
     */
    public final BackupTask voiceModels;
    /**
     * Holds the world neural model: its install and memory checks and the modelDir that
     * getWorldTts loads from.
     */
    public final VoiceModelDownloader worldModels;
    public final BackendClient analytics;
    /**
     * Two EngineHealthStore instances built with different arguments. cacheKeys records successful
     * runtimes and is asked about revisions, while cache holds the pending marker set around each
     * generation and the quarantined_ flags that isVoiceAllowed reads.
     */
    public final EngineHealthStore cacheKeys;
    public final EngineHealthStore cache;
    /**
     * Null when skipCloneService is set, which is why speak only reaches it behind a
     * !skipCloneService check and the other callers test it for null.
     */
    public final VoiceRuntimeClient cloneService;
    /**
     * Request counter: stopPlayback and each accepted speak raise it, and work captured under an
     * older value returns at its next check instead of playing, logging or calling back. Example:
     * request A holds 6; B's stopPlayback moves the counter to 7 and B takes 8, so A's worker sees
     * 6 != 8 after generation and returns.
     */
    public final AtomicInteger requestId = new AtomicInteger();
    /**
     * Pending main-thread tasks and phone-voice files of the current request; stopPlayback removes
     * each slot's queued runnable from mainHandler, deletes each job's file and backup file, and
     * clears both maps.
     */
    public final ConcurrentHashMap<String, TaskSlot> activeTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, StorageLocation> pendingFiles = new ConcurrentHashMap<>();

    /**
     * The platform engine, null when construction failed or after close; ttsReady must also be
     * true before loadPhoneVoices will query it.
     */
    public volatile TextToSpeech tts;
    public volatile boolean ttsReady;
    /**
     * Set when the platform engine could not be constructed.
     */
    public volatile boolean fallbackMode;

    /**
     * These three describe the request now speaking: speak sets them together, finishIfCurrent and
     * stopPlayback reset them together, and stopPlayback posts the stored callback only if busy
     * was set.
     */
    public volatile boolean busy;
    public volatile String pendingLabel = "";
    public volatile ResultListener pendingCallback;
    /**
     * The loaded sherpa-onnx engines. Each is built lazily by its getter under the store's lock
     * and read without the lock on the fast path, hence volatile. loadedLocalKey holds the
     * ModelPack id that localTts was built from and is reset to empty on release.
     */
    public volatile OfflineTts cloneTts;
    public volatile OfflineTts localTts;
    public volatile String loadedLocalKey = "";
    public volatile OfflineTts worldTts;
    /**
     * The track the current neural request plays into; releases compare against this field, so a
     * stale request never stops a newer request's track.
     */
    public volatile AudioTrack audioTrack;
    public volatile Runnable pendingRunnable;
    /**
     * Set first in close; every generation and callback path checks it next to requestId.
     */
    public volatile boolean closed;
    /**
     * Whether translations are spoken aloud, and whether that is muted for now; isSpeaking while
     * a request of this store plays.
     */
    public final class Speech {
        public volatile boolean muted;
        private volatile boolean enabled;

        /**
         * Mirrors the store's busy flag, so it reads true from the moment speak accepts a request
         * until finishIfCurrent or stopPlayback clears it.
         */
        public boolean isSpeaking() {
            return busy;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public final Speech speech = new Speech();
    /** Told when a recorded voice profile changes; nothing registers one yet. */
    public volatile VoiceListener listener;

    /**
     * Builds every helper from the application context, so the store does not keep the caller's
     * context, and starts the platform engine, whose initialization completes asynchronously
     * through a TtsInitListener. The second argument decides whether the out-of-process neural
     * service exists at all.
     */
    public AppStore(Context context, boolean skipCloneService) {
        appContext = context.getApplicationContext();
        this.skipCloneService = skipCloneService;
        prefs = appContext.getSharedPreferences("dw_translation_voice", Context.MODE_PRIVATE);
        cloneStore = new VoiceModelManager2(appContext);
        profileStore = new VoiceProfileStore(appContext);
        voiceModels = new BackupTask(appContext);
        worldModels = new VoiceModelDownloader(appContext);
        analytics = new BackendClient(appContext, 5);
        cacheKeys = new EngineHealthStore(appContext, 1);
        cache = new EngineHealthStore(appContext, 2);
        cloneService = skipCloneService ? null : new VoiceRuntimeClient(appContext);
        // If the platform engine cannot be created, the store carries on with tts null and
        // fallbackMode set, so loadPhoneVoices returns empty lists, and the failure is logged
        // under the initialization stage.
        try {
            tts = new TextToSpeech(appContext, new TtsInitListener(this, 0));
        } catch (Throwable t) {
            tts = null;
            fallbackMode = true;
            ttsReady = false;
            reportDeviceError("", "initialization", t);
        }
    }

    /**
     * Entry point for speaking a translation. The text is cleaned by ChatUtils.polishText, and a
     * request whose label matches the one already speaking only stops it, so repeating a request
     * toggles it off. Otherwise it stops earlier playback, takes a new request id and routes the
     * text. The text goes straight to the phone voice when repairSelection is false, and to the
     * out-of-process service when that service is enabled and a runtime key exists. Otherwise the
     * selected option kind decides between an in-process engine on the worker thread and the phone
     * voice.
     */
    public final void speak(String text, String languageName,
               String callLabel, boolean repairSelection, ResultListener status) {
        String spoken = ChatUtils.polishText(text, languageName);
        // After close, or when nothing speakable remains, the listener is told at once that speech
        // finished, without stopping anything already playing.
        if (closed || spoken.isEmpty()) { postCallback(status); return; }
        // A null or blank label becomes "translation", so unlabelled requests share one label and
        // a second unlabelled request made while the first plays stops it.
        String normalizedCallLabel =
                callLabel == null || callLabel.trim().isEmpty() ? "translation" : callLabel.trim();
        // A repeated request for the label that is already speaking only stops it.
        if (busy && normalizedCallLabel != null && normalizedCallLabel.equals(pendingLabel)) {
            stopPlayback();
            postCallback(status); return;
        }
        // stopPlayback raises requestId and may post the previous request's callback; the new id
        // is taken afterwards so that this request becomes the current one.
        stopPlayback();
        int id = requestId.incrementAndGet();
        // Set before any work is queued, so a repeat request with the same label that arrives
        // while generation runs hits the stop branch above.
        busy = true; pendingLabel = normalizedCallLabel; pendingCallback = status;
        if (!repairSelection) {
            // With repairSelection off, the stored selection is ignored and the phone voice always
            // speaks, with the error flag set and no pinned voice name.
            postPhoneFallback(id, spoken, languageName, status, true, "");
            return;
        }

        // This earlier read of the selection drives the in-process branches further down.
        VoiceItem option = resolveSelectedOption(languageName);
        maybeDownloadModels(languageName, option);
        // The runtime key uses the selection as read after a download may have been started.
        VoiceItem current = resolveSelectedOption(languageName);
        // The runtime key names the voice the neural service should use and follows the in-process
        // order. A ready selected clone, local pack or world voice uses its own key, while
        // Automatic tries the clone, then the first ready local pack, then the world voice.
        // Example: Automatic, no usable clone and one installed, unquarantined pack P gives
        // voiceKey(P). A selected voice that is not ready, or a phone voice, yields an empty key.
        String runtimeKey;
        if (current != null && current.kind == 2 && isCloneReady(languageName)) {
            runtimeKey = EngineHealthStore.personalKey(languageName);
        } else if (current != null && current.kind == 3 && current.available
                && current.voiceEntry != null && isLocalReady(current.voiceEntry, languageName)) {
            runtimeKey = EngineHealthStore.voiceKey(current.voiceEntry);
        } else if (current != null && current.kind == 4 && current.available && isWorldReady(languageName)) {
            runtimeKey = EngineHealthStore.worldKey(languageName);
        } else if (current == null || current.kind == 1) {
            if (isCloneReady(languageName)) {
                runtimeKey = EngineHealthStore.personalKey(languageName);
            } else {
                VoiceItem local = findLocalOption(languageName);
                if (local != null) {
                    runtimeKey = EngineHealthStore.voiceKey(local.voiceEntry);
                } else {
                    runtimeKey = findWorldOption(languageName) != null ? EngineHealthStore.worldKey(languageName) : "";
                }
            }
        } else {
            runtimeKey = "";
        }
        // The service path needs the service enabled and a non-empty key. With an empty key the
        // in-process branches below still run; they send unready selections to the phone voice or,
        // for My voice, may block it.
        if (!skipCloneService && !runtimeKey.isEmpty()) {
            long startedAt = System.currentTimeMillis();
            AtomicBoolean reported = new AtomicBoolean(false);
            VoiceRuntimeClient client = this.cloneService;
            VoiceRequest request = new VoiceRequest(this, status, reported, id, runtimeKey, startedAt,
                    spoken, languageName);
            if (!client.closed) {
                // Only one service request is pending at a time: the previous one is cancelled
                // before this one replaces pendingRequest with the next counter value.
                client.cancelPending();
                NeuralSpeakRequest pending = new NeuralSpeakRequest(++client.requestCounter, spoken,
                        languageName, normalizedCallLabel, request);
                client.pendingRequest = pending;
                Handler handler = client.mainHandler;
                Runnable previousTimeout = pending.timeout;
                if (previousTimeout != null) {
                    handler.removeCallbacks(previousTimeout);
                }
                // A timeout is posted on the client's handler for 35 seconds and stored on the
                // request so it can be removed later; it carries the phone-voice message given
                // here.
                TaggedTask timeout = new TaggedTask(client, pending,
                        "The neural voice could not start; using the phone voice instead.", 20);
                pending.timeout = timeout;
                handler.postDelayed(timeout, 35000L);
                // An already connected service receives the request now; otherwise it stays in
                // pendingRequest while the service is being bound.
                if (client.service != null) {
                    client.sendRequest(pending);
                    return;
                }
                Context context = client.context;
                // Binds only when no bind is in progress or established. ready is raised before
                // bindService and reset, with the request failed, when bindService returns false
                // or throws.
                if (!client.ready && !client.bound) {
                    try {
                        client.ready = true;
                        if (!(client.bound = context.bindService(
                                new Intent(context, NeuralVoicePlaybackService.class),
                                client.serviceConnection, Context.BIND_AUTO_CREATE))) {
                            client.ready = false;
                            client.failRequest("The neural voice service could not start.");
                            return;
                        }
                    } catch (Throwable t) {
                        client.ready = false;
                        client.bound = false;
                        client.failRequest("The neural voice service could not start.");
                    }
                }
            }
            // Returns whether or not the client was open, so the in-process branches never run
            // once the service path was chosen.
            return;
        }
        // In-process routing, driven by the option read before the download check. Each ready
        // neural voice is announced with postStart and generated on the worker. Each unready pack
        // or world voice falls back to the phone voice with a status explaining why.
        if (option != null && option.kind == 3 && option.available && option.voiceEntry != null
                && isLocalReady(option.voiceEntry, languageName)) {
            postStart(status);
            executor.execute(new CallbackTask2(this, id, spoken, option, languageName, status, 0));
        } else if (option != null && option.kind == 3) {
            String nextStatus = option.available
                    ? "This neural voice needs a health check; using the phone voice"
                    : "This voice is still downloading; using the phone voice";
            postStatus(status, nextStatus, true);
            postPhoneFallback(id, spoken, languageName, status, true, "");
        } else if (option != null && option.kind == 4 && option.available && isWorldReady(languageName)) {
            postStart(status);
            executor.execute(new CallbackTask2(this, id, spoken, option, languageName, status, 1));
        } else if (option != null && option.kind == 4) {
            postStatus(status, "World neural voice is not downloaded; using the phone voice", true);
            postPhoneFallback(id, spoken, languageName, status, true, "");
        } else if (option != null && option.kind == 2) {
            if (isCloneReady(languageName)) {
                postStart(status);
                executor.execute(new DeferredLoadRunnable(this, id, spoken, languageName, status, 0));
            } else if (canUseCloneVoice(languageName)) {
                String nextStatus = "My voice needs a health check; using the phone voice";
                postStatus(status, nextStatus, true);
                postPhoneFallback(id, spoken, languageName, status, true, "");
            } else {
                blockCloneVoice(id, languageName, status);
            }
        } else if (option != null && option.kind == 5) {
            postPhoneFallback(id, spoken, languageName, status, false,
                    option.id.substring("device:".length()));
        } else if (isCloneReady(languageName)) {
            postStart(status);
            executor.execute(new DeferredLoadRunnable(this, id, spoken, languageName, status, 1));
        } else {
            VoiceItem fallbackLocal = findLocalOption(languageName);
            if (fallbackLocal != null) {
                postStart(status);
                executor.execute(new CallbackTask2(this, id, spoken, fallbackLocal, languageName, status, 2));
            } else {
                VoiceItem fallbackWorld = findWorldOption(languageName);
                if (fallbackWorld != null) {
                    postStart(status);
                    executor.execute(new CallbackTask2(this, id, spoken, fallbackWorld, languageName, status, 3));
                } else {
                    postPhoneFallback(id, spoken, languageName, status, false, "");
                }
            }
        }
    }

    /**
     * Speaks text in the recorded personal voice, synchronously on the calling thread. The
     * profile's reference sample conditions the clone engine, and generated audio streams into a
     * fresh AudioTrack through AudioChunkWriter. After success the method logs the run, records
     * the runtime, clears quarantine, waits for playback and finishes the request. On failure the
     * current request falls back to a local pack, the world voice or the phone voice, or, without
     * allowFallback, only reports and finishes.
     */
    public final void speakWithClone(int id, String text, String languageName, ResultListener callback, boolean allowFallback) {
        long startedAt = System.currentTimeMillis();
        String guardKey = EngineHealthStore.personalKey(languageName);
        // The personal key is marked pending in cache for this attempt. The finally block clears
        // it only while it still names this key, and a failure first clears whatever pending
        // runtime is recorded.
        cache.markPending(guardKey);
        AudioTrack nextAudioTrack = null;
        String cloneLanguage = languageName;
        try {
            WorkflowClient npcSample = profileStore.loadVoiceSample(languageName);
            if (npcSample == null) {
                throw new IllegalStateException("Record your translation voice again");
            }

            OfflineTts localEngine = getCloneTts();
            // Loading the engine can take long, so the request is checked again before a track is
            // made; a stale request returns here and the finally still clears its pending mark.
            if (id != requestId.get() || closed) { return; }
            int cloneSampleRate = localEngine.sampleRate();
            nextAudioTrack = createAudioTrack(cloneSampleRate);
            // Published before generation, so stopPlayback, which releases whatever this field
            // holds, can silence this track mid-stream.
            audioTrack = nextAudioTrack;

            AtomicBoolean progress = new AtomicBoolean(false);
            AtomicInteger playedSamples = new AtomicInteger();
            AudioChunkWriter streamSink =
                    new AudioChunkWriter(this, id, nextAudioTrack, cloneSampleRate, progress, playedSamples, callback, 1);
            GenerationConfig cloneGenerationConfig = new GenerationConfig();
            // The sample's target, revision and state serve as the reference audio, its sample
            // rate and its transcript. The casts require target to hold a float array and state a
            // String; otherwise a ClassCastException sends the request to the catch.
            cloneGenerationConfig.setReferenceAudio((float[]) npcSample.target);
            cloneGenerationConfig.setReferenceSampleRate(npcSample.revision);
            cloneGenerationConfig.setReferenceText((String) npcSample.state);
            cloneGenerationConfig.setNumSteps(4);
            cloneGenerationConfig.setSpeed(1.0f);
            HashMap<String, String> cloneExtra = new HashMap<>();
            cloneExtra.put("min_char_in_sentence", "10");
            cloneGenerationConfig.setExtra(cloneExtra);

            // Blocks until generation ends, while streamSink, which holds the track, receives
            // chunks during generation.
            GeneratedAudio cloneAudio =
                    localEngine.generateWithConfigAndCallback(text, cloneGenerationConfig, streamSink);

            // A request overtaken during generation returns without completing the sink, and
            // nothing is logged.
            if (id != requestId.get() || closed) { return; }
            // complete hands the final result to the sink. written then tells whether any samples
            // were written, and zero counts as a failure that enters the catch and its fallbacks.
            streamSink.complete(cloneAudio);
            if (streamSink.written.get() <= 0) {
                throw new IllegalStateException("The cloned voice did not produce audio");
            }

            analytics.logTranslation(System.currentTimeMillis() - startedAt,
                    "voice_clone", (String) npcSample.data, languageName, "success", "zipvoice | profile_v2");
            cacheKeys.recordRuntimeSuccess(
                    System.currentTimeMillis() - startedAt, EngineHealthStore.personalKey(languageName));
            cache.clearQuarantine(guardKey);
            // Blocks the worker until the track's play head passes the samples counted by the
            // sink, so finishIfCurrent reports completion only after the audio has played, the
            // deadline has passed or the request has been overtaken.
            waitForPlayback(nextAudioTrack, playedSamples.get(), cloneSampleRate, id);
            finishIfCurrent(id, callback);
        } catch (Throwable errorception) {
            cache.clearPendingRuntime();
            // Only the current request falls back; a stale or closed one only cleans up, so an old
            // failure cannot start a voice over a newer request.
            if (id == requestId.get() && !closed) {
                // The engine is dropped so the next use rebuilds it from its files.
                releaseCloneTts();
                String errorMessage = errorception.getMessage() == null
                        ? "Cloned voice is temporarily unavailable"
                        : errorception.getMessage();
                // Without a profile for this language, the preferred profile's language is logged.
                String clonedLanguage = profileStore.isProfileReady(languageName) ? cloneLanguage : profileStore.getPreferredLanguage();
                analytics.logTranslation(System.currentTimeMillis() - startedAt,
                        "voice_clone", clonedLanguage, languageName,
                        allowFallback ? "fallback" : "error",
                        buildErrorMessage(errorMessage, errorception));
                postStatus(callback, "My voice was not used. " + errorMessage, allowFallback);
                // The track is released here, before the fallback creates its own, so two tracks
                // never play for one request. The finally block then finds the field changed and
                // releases nothing more.
                releaseTrackIfShared(nextAudioTrack);
                // Fallback order matches Automatic minus the clone: first ready local pack, then
                // the world voice, then the phone voice, all under the same request id and
                // callback.
                if (allowFallback) {
                    VoiceItem npcVoice = findLocalOption(languageName);
                    if (npcVoice != null) {
                        speakWithLocal(id, text, npcVoice.voiceEntry, npcVoice.index, languageName, callback);
                    } else {
                        VoiceItem npcLocalVoice = findWorldOption(languageName);
                        if (npcLocalVoice != null) {
                            speakWithWorld(id, text, npcLocalVoice.index, languageName, callback);
                        } else {
                            postPhoneFallback(id, text, languageName, callback, true, "");
                        }
                    }
                } else {
                    finishIfCurrent(id, callback);
                }
            }
        } finally {
            cache.clearPendingIfMatches(guardKey);
            releaseTrackIfShared(nextAudioTrack);
        }
    }

    /**
     * Speaks with one installed voice pack, streaming the same way as speakWithClone, and picks
     * the speaker inside the pack from localVoiceIndex. Failures of the current request fall back
     * to the world voice and then the phone voice, never to the clone.
     */
    public final void speakWithLocal(int id, String text, ModelPack entry, int localVoiceIndex, String languageName, ResultListener callback) {
        long startedAt = System.currentTimeMillis();
        String guardKey = EngineHealthStore.voiceKey(entry);
        cache.markPending(guardKey);
        AudioTrack nextAudioTrack = null;
        try {
            // A missing or uninstalled pack fails before any engine work, which sends the request
            // straight to the fallbacks.
            if (entry == null || !voiceModels.isInstalled(entry)) {
                throw new IllegalStateException("Voice download is incomplete");
            }
            OfflineTts localEngine = getLocalTts(entry);
            if (id != requestId.get() || closed) { return; }
            int sampleRate = localEngine.sampleRate();
            nextAudioTrack = createAudioTrack(sampleRate);
            audioTrack = nextAudioTrack;
            AtomicBoolean progress = new AtomicBoolean(false);
            AtomicInteger playedSamples = new AtomicInteger();
            AudioChunkWriter streamSink = new AudioChunkWriter(this, id, nextAudioTrack, sampleRate, progress,
                    playedSamples, callback, 2);
            GenerationConfig generationConfig = new GenerationConfig();
            // The speaker id is clamped to the copies of this voice pack.
            generationConfig.setSid(Math.max(0, Math.min(entry.copies - 1, localVoiceIndex)));
            // Only Sanskrit, matched after trimming and ignoring case, is slowed to 0.86; a blank
            // name counts as English and plays at 1.0.
            generationConfig.setSpeed("Sanskrit".equalsIgnoreCase(languageOrDefault(languageName)) ? 0.86f : 1.0f);
            GeneratedAudio audio = localEngine.generateWithConfigAndCallback(text, generationConfig, streamSink);
            if (id != requestId.get() || closed) { return; }
            streamSink.complete(audio);
            if (streamSink.written.get() <= 0) {
                throw new IllegalStateException("The local voice did not produce audio");
            }
            // Success is logged under the pack's repository and id.
            analytics.logTranslation(System.currentTimeMillis() - startedAt,
                    "voice_neural", entry.repository, languageName, "success", entry.id);
            cacheKeys.recordRuntimeSuccess(
                    System.currentTimeMillis() - startedAt, EngineHealthStore.voiceKey(entry));
            cache.clearQuarantine(guardKey);
            waitForPlayback(nextAudioTrack, playedSamples.get(), sampleRate, id);
            finishIfCurrent(id, callback);
        } catch (Throwable errorception) {
            cache.clearPendingRuntime();
            if (id == requestId.get() && !closed) {
                releaseLocalTts();
                String errorMessage = errorception.getMessage() == null
                        ? "Local voice is temporarily unavailable"
                        : errorception.getMessage();
                analytics.logTranslation(System.currentTimeMillis() - startedAt,
                        "voice_neural", entry == null ? "" : entry.repository, languageName, "fallback",
                        buildErrorMessage(errorMessage, errorception));
                postStatus(callback, errorMessage, true);
                releaseTrackIfShared(nextAudioTrack);
                // Unlike the clone path, a failed pack does not try other packs; it goes to the
                // world voice.
                VoiceItem fallbackWorld = findWorldOption(languageName);
                if (fallbackWorld != null) {
                    speakWithWorld(id, text, fallbackWorld.index, languageName, callback);
                } else {
                    postPhoneFallback(id, text, languageName, callback, true, "");
                }
            }
        } finally {
            cache.clearPendingIfMatches(guardKey);
            releaseTrackIfShared(nextAudioTrack);
        }
    }

    /**
     * Speaks with the world neural voice; the speaker and language settings come from
     * buildWorldConfig. Any failure of the current request goes straight to the phone voice.
     */
    public final void speakWithWorld(int id, String text, int localVoiceIndex, String languageName, ResultListener callback) {
        long startedAt = System.currentTimeMillis();
        String guardKey = EngineHealthStore.worldKey(languageName);
        cache.markPending(guardKey);
        AudioTrack nextAudioTrack = null;
        try {
            // isWorldAvailable also requires enough memory, a supported language and an
            // unquarantined world key, so any of those failing is reported with the
            // incomplete-download message.
            if (!isWorldAvailable(languageName)) {
                throw new IllegalStateException("World neural voice download is incomplete");
            }
            OfflineTts localEngine = getWorldTts();
            if (id != requestId.get() || closed) { return; }
            int sampleRate = localEngine.sampleRate();
            nextAudioTrack = createAudioTrack(sampleRate);
            audioTrack = nextAudioTrack;
            AtomicBoolean progress = new AtomicBoolean(false);
            AtomicInteger playedSamples = new AtomicInteger();
            AudioChunkWriter streamSink = new AudioChunkWriter(this, id, nextAudioTrack, sampleRate, progress,
                    playedSamples, callback, 2);
            GeneratedAudio audio = localEngine.generateWithConfigAndCallback(text,
                    buildWorldConfig(localVoiceIndex, languageName), streamSink);
            if (id != requestId.get() || closed) { return; }
            streamSink.complete(audio);
            if (streamSink.written.get() <= 0) {
                throw new IllegalStateException("The world neural voice did not produce audio");
            }
            analytics.logTranslation(System.currentTimeMillis() - startedAt,
                    "voice_world", languageName, languageName, "success",
                    "supertonic-3-int8-2026-05-11 | sid_" + localVoiceIndex);
            cacheKeys.recordRuntimeSuccess(
                    System.currentTimeMillis() - startedAt, EngineHealthStore.worldKey(languageName));
            cache.clearQuarantine(guardKey);
            waitForPlayback(nextAudioTrack, playedSamples.get(), sampleRate, id);
            finishIfCurrent(id, callback);
        } catch (Throwable errorception) {
            cache.clearPendingRuntime();
            if (id == requestId.get() && !closed) {
                releaseWorldTts();
                String errorMessage = errorception.getMessage() == null
                        ? "World neural voice is temporarily unavailable"
                        : errorception.getMessage();
                analytics.logTranslation(System.currentTimeMillis() - startedAt,
                        "voice_world", languageName, languageName, "fallback",
                        buildErrorMessage(errorMessage, errorception));
                postStatus(callback, errorMessage, true);
                postPhoneFallback(id, text, languageName, callback, true, "");
            }
        } finally {
            cache.clearPendingIfMatches(guardKey);
            releaseTrackIfShared(nextAudioTrack);
        }
    }

    /**
     * Stops and releases the track only while the field still points at it, then clears the field.
     * If stopPlayback already took the track, the field is null; if a newer request installed its
     * own track, the field differs. Either way nothing is released twice or taken from the newer
     * request.
     */
    private void releaseTrackIfShared(AudioTrack track) {
        if (track != null && audioTrack == track) {
            audioTrack = null;
            try { track.stop(); } catch (Exception ignored) {}
            track.release();
        }
    }

    /**
     * Hands the text to the phone voice on the main thread through SpeakTask. devicePin names a
     * phone voice or is empty, and error is passed through unchanged.
     */
    public final void postPhoneFallback(int id, String text, String languageName, ResultListener callback, boolean error, String devicePin) {
        SpeakTask deadline = new SpeakTask(
                this, id, 20, text, languageName, callback, error, devicePin);
        mainHandler.post(deadline);
    }

    /**
     * Voice-note counterpart of speakWithClone: the whole clip is generated at once with
     * generateWithConfig and written by saveVoiceNote. Exceptions from saveVoiceNote land in the
     * same catch, so an encoding failure also falls back. A request that turns stale after the
     * engine loads returns with no callback and leaves the target untouched.
     */
    public final void generateVoiceNoteClone(int id, String text, String languageName, File target,
                                             BackendClient callback, boolean allowFallback) {
        try {
            WorkflowClient npcSample = profileStore.loadVoiceSample(languageName);
            if (npcSample == null) {
                throw new IllegalStateException("Record your translation voice again");
            }
            OfflineTts localEngine = getCloneTts();
            if (id == requestId.get() && !closed) {
                GenerationConfig config = new GenerationConfig();
                config.setReferenceAudio((float[]) npcSample.target);
                config.setReferenceSampleRate(npcSample.revision);
                config.setReferenceText((String) npcSample.state);
                config.setNumSteps(4);
                config.setSpeed(1.0f);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("min_char_in_sentence", "10");
                config.setExtra(extra);
                saveVoiceNote(id, localEngine.generateWithConfig(text, config), target, callback, 1);
                return;
            }
        } catch (Throwable errorception) {
            if (id == requestId.get() && !closed) {
                releaseCloneTts();
                // The partial target is removed before any fallback writes to the same file.
                deleteQuietly(target);
                if (allowFallback) {
                    VoiceItem npcVoice = findLocalOption(languageName);
                    if (npcVoice != null) {
                        ModelPack entry = npcVoice.voiceEntry;
                        // A local option without an entry falls through to the world voice rather
                        // than ending the request.
                        if (entry != null) {
                            generateVoiceNoteLocal(id, text, entry, npcVoice.index, languageName, target, callback);
                            return;
                        }
                    }
                    VoiceItem npcWorldVoice = findWorldOption(languageName);
                    if (npcWorldVoice != null) {
                        generateVoiceNoteWorld(id, text, npcWorldVoice.index, languageName, target, callback);
                    } else {
                        postVoiceNoteFallback(id, text, languageName, target, callback, "");
                    }
                } else {
                    // Without allowFallback the callback gets an error message and no other voice
                    // is tried.
                    postVoiceNoteError(callback, "The selected voice could not create this voice note");
                }
            }
        }
    }

    /**
     * Makes the voice note with one installed pack; on failure the current request tries the world
     * voice, then the phone voice.
     */
    public final void generateVoiceNoteLocal(int id, String text, ModelPack entry, int localVoiceIndex,
                                        String languageName, File target, BackendClient callback) {
        try {
            if (entry == null || !voiceModels.isInstalled(entry)) {
                throw new IllegalStateException("Voice download is incomplete");
            }
            OfflineTts localEngine = getLocalTts(entry);
            if (id != requestId.get() || closed) { return; }
            GenerationConfig config = new GenerationConfig();
            // Same clamp as live speech: with copies 3, index 5 selects speaker 2 and index -1
            // selects speaker 0.
            config.setSid(Math.max(0, Math.min(entry.copies - 1, localVoiceIndex)));
            // Sanskrit is spoken more slowly.
            config.setSpeed("Sanskrit".equalsIgnoreCase(languageOrDefault(languageName)) ? 0.86f : 1.0f);
            GeneratedAudio audio = localEngine.generateWithConfig(text, config);
            saveVoiceNote(id, audio, target, callback, 2);
        } catch (Throwable errorception) {
            if (id == requestId.get() && !closed) {
                releaseLocalTts();
                deleteQuietly(target);
                VoiceItem npcVoice = findWorldOption(languageName);
                if (npcVoice != null) {
                    generateVoiceNoteWorld(id, text, npcVoice.index, languageName, target, callback);
                } else {
                    postVoiceNoteFallback(id, text, languageName, target, callback, "");
                }
            }
        }
    }

    /**
     * Makes the voice note with the world voice; on failure the current request goes straight to
     * the phone-voice note.
     */
    public final void generateVoiceNoteWorld(int id, String text, int localVoiceIndex,
                                        String languageName, File target, BackendClient callback) {
        try {
            if (!isWorldAvailable(languageName)) {
                throw new IllegalStateException("World neural voice download is incomplete");
            }
            OfflineTts localEngine = getWorldTts();
            if (id != requestId.get() || closed) { return; }
            GeneratedAudio audio = localEngine.generateWithConfig(
                    text, buildWorldConfig(localVoiceIndex, languageName));
            saveVoiceNote(id, audio, target, callback, 2);
        } catch (Throwable errorception) {
            if (id == requestId.get() && !closed) {
                releaseWorldTts();
                deleteQuietly(target);
                postVoiceNoteFallback(id, text, languageName, target, callback, "");
            }
        }
    }

    /**
     * Validates the generated samples, writes them as a temporary WAV next to target, encodes that
     * to MP3 at target and posts the file with its duration to the callback on the main thread. A
     * stale request returns without writing anything. Any other failure throws
     * IllegalStateException so the caller's catch can try the next voice; target is deleted on an
     * encoding failure, and the WAV is removed in every case.
     */
    public final void saveVoiceNote(int id, GeneratedAudio audio, File target,
                               BackendClient callback, int engine) {
        if (id != requestId.get() || closed) { return; }
        float[] samples = audio == null ? null : audio.getSamples();
        int sampleRate = audio == null ? 0 : audio.getSampleRate();
        if (samples == null || samples.length == 0 || sampleRate <= 0) {
            throw new IllegalStateException("The selected voice did not produce audio");
        }
        File parent = target.getParentFile();
        // mkdirs can return false when the directory appeared in the meantime, so isDirectory is
        // checked again before failing.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IllegalStateException("Could not prepare voice-note storage");
        }
        // Example: target notes/abc.mp3 gives notes/abc.mp3.source.wav. Both files are deleted
        // first, so an old file cannot pass the size check or be taken as output.
        File source = new File(target.getParentFile(), target.getName() + ".source.wav");
        deleteQuietly(source);
        deleteQuietly(target);
        try {
            if (!audio.save(source.getAbsolutePath()) || !source.isFile() || source.length() <= 0) {
                throw new IllegalStateException("Could not save the translated voice note");
            }
            CommunicatorUtils.encodeMp3(source, target);
            // Example: 36000 samples at 24000 Hz give 1500 ms; 12000 samples would give 500 ms,
            // which is raised to the one-second floor.
            long durationMs = Math.max(1000L, samples.length * 1000L / sampleRate);
            if (callback != null) {
                mainHandler.post(new SaveAudioTask(callback, target, durationMs, engine));
            }
        } catch (Exception e) {
            // The failure is rethrown with its message, or a default one, so the caller treats it
            // like any generation error.
            Exception failure = e; deleteQuietly(target);
            String message = failure.getMessage() == null ? "Could not create the MP3 voice note" : failure.getMessage();
            throw new IllegalStateException(message, failure);
        } finally {
            deleteQuietly(source);
        }
    }

    /**
     * Cleans up a failed phone-voice note job: both of its files are deleted and its descriptor
     * receives the phone-voice error.
     */
    public final void handleVoiceNoteFailure(StorageLocation job) {
        deleteQuietly(job.file); deleteQuietly(job.backupFile);
        postVoiceNoteError(job.descriptor, "The phone voice could not create this voice note");
    }

    /**
     * Posts BackgroundTask2 to the main thread to make the note with a phone voice; devicePin
     * names one or is empty.
     */
    public final void postVoiceNoteFallback(int id, String text, String languageName, File target,
                                       BackendClient callback, String devicePin) {
        BackgroundTask2 generateTask = new BackgroundTask2(this, id, target, callback, languageName, devicePin, text, 0);
        mainHandler.post(generateTask);
    }

    public final void postVoiceNoteError(BackendClient callback, String message) {
        if (callback != null) {
            mainHandler.post(new DispatchRunnable2(callback, message, 0));
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays without any signal.
     */
    public static void deleteQuietly(File file) {
        if (file != null && file.exists()) { file.delete(); }
    }

    /**
     * Removes only the slot's queued next runnable from the main handler; a null slot or one
     * without a runnable is left alone.
     */
    public final void cancelSlot(TaskSlot slot) {
        if (slot != null && slot.next != null) {
            mainHandler.removeCallbacks(slot.next);
        }
    }

    /**
     * Builds a one-line log detail of at most 160 characters. A non-blank exception message
     * replaces the given message, and a blank given message becomes "Speech provider failed". The
     * exception's simple class name is then joined in front with " | ", runs of tabs and line
     * breaks become one space, and longer text is cut. An anonymous exception class has an empty
     * simple name, so it gets no prefix.
     */
    public static String buildErrorMessage(String message, Throwable errorception) {
        String prefix = message == null || message.trim().isEmpty()
                ? "Speech provider failed"
                : message.trim();
        String name = errorception.getClass().getSimpleName();
        String exceptionMessage = errorception.getMessage();
        if (exceptionMessage != null && !exceptionMessage.trim().isEmpty()) { prefix = exceptionMessage.trim(); }
        if (!name.isEmpty()) { prefix = util.StringFormatter.join(name, " | ", prefix); }
        prefix = prefix.replaceAll("[\\r\\n\\t]+", " ").trim();
        int limit = Math.max(1, 160);
        return prefix.length() <= limit ? prefix : prefix.substring(0, limit);
    }

    /**
     * Null or blank becomes "English"; other names are trimmed with their case kept, which is why
     * callers compare them with equalsIgnoreCase.
     */
    public static String languageOrDefault(String languageName) {
        if (languageName != null && !languageName.trim().isEmpty()) {
            return languageName.trim();
        }
        return "English";
    }

    /**
     * Builds a streaming mono float AudioTrack tagged as accessibility speech. Example: at 24000
     * Hz the half-second size is 24000 / 2 * 4 = 48000 bytes, used unless the platform minimum is
     * larger; a negative error result from getMinBufferSize also loses to it.
     */
    public static AudioTrack createAudioTrack(int sampleRate) {
        int minimum = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_FLOAT);
        // At least half a second of mono float samples.
        int buffer = Math.max(minimum, sampleRate / 2 * Float.BYTES);
        return new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(buffer)
                .build();
    }

    /** Reads the duration of an audio file in milliseconds, at least one second. */
    public static long readDurationMs(File file) {
        // Example: metadata of 450 gives 1000 and 3200 gives 3200. A missing file, absent metadata
        // or an unparsable value gives 1000, and a created retriever is always released.
        if (file.isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Math.max(1000L, Long.parseLong(duration == null ? "1000" : duration));
            } catch (Exception e) {
                return 1000L;
            } finally {
                try { retriever.release(); } catch (Exception ignored) {}
            }
        }
        return 1000L;
    }

    /**
     * Example: " Tamil " becomes "tamil" and maps to ta-IN; null becomes English and maps to
     * en-IN; a name not in the table also gives en-IN.
     */
    public static Locale toLocale(String languageName) {
        String key = languageOrDefault(languageName).toLowerCase(Locale.US);
        String tag = LANGUAGE_LOCALES.get(key);
        return Locale.forLanguageTag(tag == null ? "en-IN" : tag);
    }

    /**
     * World voice settings: the speaker is clamped to 0 through 9, generation uses eight steps,
     * Sanskrit is slowed, and a lang extra is looked up in VoiceModelDownloader.LANGUAGE_CODES by
     * normalized name, empty when the language has no code.
     */
    public static GenerationConfig buildWorldConfig(int speaker, String languageName) {
        GenerationConfig config = new GenerationConfig();
        config.setSid(Math.max(0, Math.min(9, speaker)));
        config.setSpeed("Sanskrit".equalsIgnoreCase(languageOrDefault(languageName)) ? 0.86F : 1.0F);
        config.setNumSteps(8);
        HashMap<String, String> extra = new HashMap<>();
        String code = (String) VoiceModelDownloader.LANGUAGE_CODES.get(VoiceModelDownloader.normalizeLanguage(languageName));
        extra.put("lang", code == null ? "" : code);
        config.setExtra(extra);
        return config;
    }

    /** Waits until the track has played the generated samples, bounded by their duration plus a margin. */
    public final void waitForPlayback(AudioTrack track, int generatedSamples,
                                 int sampleRate, int id) throws InterruptedException {
        // Example: 48000 samples at 24000 Hz allow 2000 + 1500 = 3500 ms from now; the allowance
        // is capped at 120000 ms. With zero samples or a zero rate it returns at once.
        if (generatedSamples > 0 && sampleRate > 0) {
            long deadline = Math.min(120000L, generatedSamples * 1000L / sampleRate + 1500L)
                    + System.currentTimeMillis();
            // Polls every 20 ms; a newer request or close ends the wait, and an interrupt during
            // the sleep throws out of the method into the caller's catch.
            while (id == requestId.get() && !closed
                    && track.getPlaybackHeadPosition() < generatedSamples
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20L);
            }
        }
    }

    /**
     * A stale request neither clears the flags, which belong to the newer request, nor calls back;
     * stopPlayback posts that callback when it overtakes a busy request.
     */
    public final void finishIfCurrent(int id, ResultListener callback) {
        if (id != requestId.get()) {
            return;
        }
        busy = false;
        pendingLabel = "";
        pendingCallback = null;
        postCallback(callback);
    }

    /**
     * Posted to the main thread; a null listener is skipped.
     */
    public final void postStatus(ResultListener callback, String message, boolean fallback) {
        if (callback != null) {
            mainHandler.post(new ActionTask(callback, message, fallback, 0));
        }
    }

    public final void postCallback(ResultListener callback) {
        if (callback != null) { mainHandler.post(new ActionTaskL(1, callback)); }
    }

    public final void postStart(ResultListener callback) {
        mainHandler.post(new ActionTaskL(0, callback));
    }

    /**
     * Tells whether some voice can speak the language under its current selection. Automatic
     * accepts a ready clone, local pack, available world voice or phone voice; My voice accepts
     * its clone or a phone voice. A pack or world option must be installed and then either ready
     * or backed by a phone voice, and a phone-voice selection depends only on the platform engine
     * being ready.
     */
    public final boolean isSpeakable(String languageName) {
        VoiceItem option = resolveSelectedOption(languageName);
        if (option == null || option.kind == 1) {
            return isCloneReady(languageName) || findLocalOption(languageName) != null
                    || isWorldAvailable(languageName) || hasPhoneVoices(languageName);
        }
        if (option.kind == 2) {
            return isCloneReady(languageName) || hasPhoneVoices(languageName);
        }
        if (option.kind == 3) {
            return option.available && (isLocalReady(option.voiceEntry, languageName)
                    || hasPhoneVoices(languageName));
        }
        if (option.kind == 4) {
            return option.available && (isWorldReady(languageName) || hasPhoneVoices(languageName));
        }
        return ttsReady;
    }

    /**
     * Which path speak would take now for the language, with repairSelection on: 3 my cloned
     * voice, 2 an on-device neural voice (local pack or world voice), 1 the phone voice, 0 no
     * voice at all. A selected neural voice that is not ready counts as the phone voice, as speak
     * falls back to it.
     */
    public final int speechPathCode(String languageName) {
        VoiceItem option = resolveSelectedOption(languageName);
        // The phone code is 1 when the language has a matching phone voice or simply when the
        // platform engine is ready, so a ready engine counts even without a voice for the
        // language.
        int phone = hasPhoneVoices(languageName) || ttsReady ? 1 : 0;
        if (option != null && option.kind == 2) {
            return isCloneReady(languageName) ? 3 : phone;
        }
        if (option != null && option.kind == 3) {
            return option.available && option.voiceEntry != null
                    && isLocalReady(option.voiceEntry, languageName) ? 2 : phone;
        }
        if (option != null && option.kind == 4) {
            return option.available && isWorldReady(languageName) ? 2 : phone;
        }
        if (option != null && option.kind == 5) {
            return phone;
        }
        // Automatic follows speak's order: a ready clone, then any ready local pack or available
        // world voice, then the phone code.
        if (isCloneReady(languageName)) return 3;
        if (findLocalOption(languageName) != null || findWorldOption(languageName) != null) return 2;
        return phone;
    }

    /**
     * Counts voices that could exist, not only ones ready now: English and Chinese always pass,
     * and so does any defined pack, installed or not, or support by the world model.
     */
    public final boolean hasAnyVoice(String languageName) {
        return isEnglishOrChinese(languageName)
                || !BackupTask.getVoicesForLanguage(languageName).isEmpty()
                || VoiceModelDownloader.isSupportedLanguage(languageName)
                || hasPhoneVoices(languageName);
    }

    public final boolean hasPhoneVoices(String languageName) {
        return !loadPhoneVoices(languageName).isEmpty();
    }

    /**
     * Clears the runtime health state of every neural voice the language could use, namely its
     * personal key, each defined pack and its world key, then resets the service client.
     */
    public final void clearCaches(String languageName) {
        String normalizedLanguage = languageOrDefault(languageName);
        cache.clearRuntimeState(EngineHealthStore.personalKey(normalizedLanguage));
        for (ModelPack entry : BackupTask.getVoicesForLanguage(normalizedLanguage)) {
            cache.clearRuntimeState(EngineHealthStore.voiceKey(entry));
        }
        cache.clearRuntimeState(EngineHealthStore.worldKey(normalizedLanguage));
        if (cloneService != null) { cloneService.reset(); }
    }

    /**
     * Stops every kind of playback and makes all in-flight work stale. requestId is raised first,
     * so workers fail their next check; then the service request is cancelled, the platform engine
     * stopped, the track released, queued main-thread tasks removed and phone-voice files deleted.
     * The pending listener is told once and only if a request was busy, so stopping while idle
     * posts nothing.
     */
    public final void stopPlayback() {
        requestId.incrementAndGet();
        if (cloneService != null) { cloneService.cancelPending(); }
        if (tts != null) { try { tts.stop(); } catch (Throwable ignored) {} }
        // The field is cleared before the release, so a worker's releaseTrackIfShared sees a
        // different value and leaves this track alone.
        AudioTrack track = audioTrack; audioTrack = null;
        if (track != null) {
            try { track.pause(); track.flush(); track.release(); } catch (Exception ignored) {}
        }
        for (TaskSlot slot : activeTasks.values()) { cancelSlot(slot); }
        activeTasks.clear();
        for (StorageLocation job : pendingFiles.values()) {
            deleteQuietly(job.file); deleteQuietly(job.backupFile);
        }
        pendingFiles.clear();
        ResultListener callback = pendingCallback;
        pendingCallback = null; pendingLabel = ""; boolean wasBusy = busy; busy = false;
        if (wasBusy && callback != null) { postCallback(callback); }
    }

    /**
     * Stops playback on critical memory pressure and, while idle, releases the neural engines
     * on low memory.
     */
    public final void onMemoryPressure(int level) {
        // Critical pressure first stops playback, which clears busy, and because CRITICAL lies
        // above RUNNING_LOW the same call then queues the engine release too. Levels at or above
        // RUNNING_LOW also include the UI-hidden and background levels, so an idle app in the
        // background frees its engines as well.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) { stopPlayback(); }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && !busy) {
            // Released on the worker thread, so no engine is freed while a generation uses it.
            try {
                // After close has shut the executor down, execute throws
                // RejectedExecutionException, which is ignored here.
                executor.execute(() -> { releaseCloneTts(); releaseLocalTts(); releaseWorldTts(); });
            } catch (RejectedExecutionException ignored) {}
        }
    }

    /**
     * Builds the picker list in a fixed order: Automatic; My voice for English or Chinese with a
     * recorded profile; every speaker of every defined pack; ten world voices for supported
     * languages; then phone voices. Example: a pack with copies 2 adds local:<id>:0 and
     * local:<id>:1, and the world voices are world:0 to world:9, labelled Natural voice 1 to 10.
     * Uninstalled packs and the world voice appear with available false.
     */
    public final ArrayList<VoiceItem> buildVoiceOptions(String languageName) {
        ArrayList<VoiceItem> options = new ArrayList<>();
        options.add(new VoiceItem("automatic", "Automatic", 1, null, 0, true));
        if (isEnglishOrChinese(languageName) && profileStore.isProfileReady(languageName)) {
            options.add(new VoiceItem("cloned", "My voice", 2, null, 0,
                    cloneStore.isModelReady()));
        }
        for (ModelPack entry : BackupTask.getVoicesForLanguage(languageName)) {
            boolean available = voiceModels.isInstalled(entry);
            for (int i = 0; i < entry.copies; i++) {
                options.add(new VoiceItem(localVoiceId(entry, i), entry.displayName(i),
                        3, entry, i, available));
            }
        }
        if (VoiceModelDownloader.isSupportedLanguage(languageName)) {
            boolean available = worldModels.isModelInstalled();
            for (int i = 0; i < 10; i++) {
                options.add(new VoiceItem("world:" + Math.max(0, Math.min(9, i)),
                        "Natural voice " + (Math.max(0, Math.min(9, i)) + 1),
                        4, null, i, available));
            }
        }
        options.addAll(loadPhoneVoices(languageName));
        return options;
    }

    /**
     * Example: with copies 3, index 5 gives local:<id>:2, so an out-of-range index still names an
     * existing speaker.
     */
    public static String localVoiceId(ModelPack entry, int index) {
        return "local:" + entry.id + ":"
                + Math.max(0, Math.min(entry.copies - 1, index));
    }

    /**
     * Rebuilds the whole list, including a platform voice query, on each call, so every lookup
     * costs as much as building the picker.
     */
    public final VoiceItem findOption(String languageName, String optionId) {
        if (optionId == null || optionId.trim().isEmpty()) return null;
        for (VoiceItem option : buildVoiceOptions(languageName)) { if (option.id.equals(optionId)) { return option; } }
        return null;
    }

    /**
     * buildVoiceOptions always contains automatic, so this never returns null; a stored id that
     * has vanished, such as a removed phone voice, resolves to Automatic.
     */
    public final VoiceItem resolveSelectedOption(String languageName) {
        VoiceItem selected = findOption(languageName, getSelectedVoiceId(languageName));
        return selected != null ? selected : findOption(languageName, "automatic");
    }

    /**
     * Example: Tamil reads selected_voice_ta-in, defaulting to automatic; a blank stored value
     * also means automatic.
     */
    public final String getSelectedVoiceId(String languageName) {
        String key = "selected_voice_" + toLocale(languageName).toLanguageTag().toLowerCase(Locale.US);
        String stored = prefs.getString(key, "automatic");
        if (stored != null && !stored.trim().isEmpty()) {
            return stored.trim();
        }
        return "automatic";
    }

    /**
     * An id missing from the current option list is stored as automatic. A device: selection also
     * writes the pinned voice name that choosePhoneVoice prefers. commit writes synchronously, so
     * the next getSelectedVoiceId sees the change before the service client is reset.
     */
    public final void selectVoice(String languageName, String optionId) {
        String selected = "automatic";
        String requested;
        if (optionId != null && !optionId.trim().isEmpty()) {
            requested = optionId.trim();
        } else {
            requested = "automatic";
        }
        if (findOption(languageName, requested) != null) {
            selected = requested;
        }
        String languageTag = toLocale(languageName).toLanguageTag();
        Locale locale = Locale.US;
        String key = "selected_voice_" + languageTag.toLowerCase(locale);
        SharedPreferences.Editor editor = prefs.edit().putString(key, selected);
        if (selected.startsWith("device:")) {
            editor.putString("pinned_voice_" + toLocale(languageName).toLanguageTag().toLowerCase(locale),
                    selected.substring("device:".length()));
        }
        editor.commit();
        if (cloneService != null) { cloneService.reset(); }
    }

    /** Stores the option a voice note is made with as the language's selection. */
    public final void rememberVoice(String languageName, VoiceItem choice) {
        selectVoice(languageName, choice == null ? null : choice.id);
    }

    /** The message shown when no voice of the language can make the voice note. */
    public final String failureMessage(String languageName) {
        return "Install a speech voice for " + languageOrDefault(languageName);
    }

    /**
     * Lists the installed phone voices for the language as options. The list is empty unless the
     * platform engine is ready and reports the locale as available. Voices flagged notInstalled
     * and voices of another language are skipped, and only the language part is compared, so an
     * en-US voice counts for en-IN. Any platform failure is logged under the catalog stage and
     * yields an empty list.
     */
    public final ArrayList<VoiceItem> loadPhoneVoices(String languageName) {
        try {
            TextToSpeech speech = this.tts;
            Set<Voice> voices = speech != null && ttsReady ? speech.getVoices() : null;
            if (voices == null || voices.isEmpty()) {
                return new ArrayList<>();
            }
            Locale locale = toLocale(languageName);
            int availability = speech.isLanguageAvailable(locale);
            if (availability == TextToSpeech.LANG_MISSING_DATA || availability == TextToSpeech.LANG_NOT_SUPPORTED) {
                return new ArrayList<>();
            }
            String languageTag = locale.toLanguageTag();
            ArrayList<Voice> matching = new ArrayList<>();
            for (Voice voice : voices) {
                Locale voiceLocale = voice.getLocale();
                // && binds tighter than ||, so a voice is skipped when it has the notInstalled
                // feature, has no locale, or speaks a different language.
                if (voice.getFeatures() != null && voice.getFeatures().contains("notInstalled")
                        || voiceLocale == null || !locale.getLanguage().equalsIgnoreCase(voiceLocale.getLanguage())) {
                    continue;
                }
                matching.add(voice);
            }
            // The order from VoiceOrHostComparator fixes the numbering of the labels, and each
            // label is marked online or offline from the voice's network requirement.
            matching.sort(new VoiceOrHostComparator(languageTag, 0));
            ArrayList<VoiceItem> options = new ArrayList<>();
            int number = 1;
            for (Voice voice : matching) {
                String label = "Phone voice " + number
                        + (voice.isNetworkConnectionRequired() ? " - online" : " - offline");
                number++;
                options.add(new VoiceItem("device:" + voice.getName(), label, 5, null, 0, true));
            }
            return options;
        } catch (Throwable t) {
            reportDeviceError(languageName, "catalog", t);
            return new ArrayList<>();
        }
    }

    /** Picks the best installed phone voice for the locale and remembers it as pinned. */
    public final Voice choosePhoneVoice(TextToSpeech speech, Locale locale, String requestedName) {
        Set<Voice> voices = speech.getVoices();
        VoiceCandidate best = null;
        if (voices == null || voices.isEmpty()) {
            return null;
        }
        String languageTag = locale.toLanguageTag();
        String pinKey = "pinned_voice_" + languageTag.toLowerCase(Locale.US);
        SharedPreferences preferences = this.prefs;
        String chosenName = "";
        String pinned = preferences.getString(pinKey, "");
        ArrayList<VoiceCandidate> candidates = new ArrayList<>();
        HashMap<String, Voice> byName = new HashMap<>();
        for (Voice voice : voices) {
            String voiceTag = voice.getLocale() == null ? "" : voice.getLocale().toLanguageTag();
            String name = voice.getName();
            boolean networkConnectionRequired = voice.isNetworkConnectionRequired();
            int quality = voice.getQuality();
            int latency = voice.getLatency();
            candidates.add(new VoiceCandidate(quality, latency, name, voiceTag, networkConnectionRequired));
            byName.put(voice.getName(), voice);
        }
        // An explicit requested name takes precedence over the pinned name when scoring.
        String preferred = requestedName != null && !requestedName.trim().isEmpty() ? requestedName.trim() : pinned;
        if (!candidates.isEmpty()) {
            int bestScore = Integer.MIN_VALUE;
            for (VoiceCandidate candidate : candidates) {
                int score = AppPrefs.scoreVoice(candidate, languageTag, preferred);
                // Higher score wins; ties go to the alphabetically first name.
                if (score <= bestScore && (score != bestScore || best == null
                        || candidate.name.compareToIgnoreCase(best.name) >= 0)) {
                    continue;
                }
                best = candidate;
                bestScore = score;
            }
            // Only a best score of zero or more sets chosenName.
            if (bestScore >= 0 && best != null) {
                chosenName = best.name;
            }
        }
        Voice voice = byName.get(chosenName);
        // The pin is rewritten only when the chosen voice differs from it, and apply saves it
        // asynchronously.
        if (voice != null && !voice.getName().equals(pinned)) {
            preferences.edit().putString("pinned_voice_" + languageTag.toLowerCase(Locale.US), voice.getName()).apply();
        }
        return voice;
    }

    /**
     * Returns the clone engine, building it on first use. The fast path reads the volatile field
     * without locking; building happens under the store's lock, after the local and world engines
     * are released, from the zipvoice files in the clone models directory. The check is repeated
     * inside the lock, so two callers cannot both build it.
     */
    public final OfflineTts getCloneTts() {
        OfflineTts engine = cloneTts;
        if (engine != null) {
            return engine;
        }
        synchronized (this) {
            if (cloneTts == null) {
                releaseLocalTts();
                releaseWorldTts();
                File directory = new File(cloneStore.modelsDir, "zipvoice-zh-en-v1");
                OfflineTtsZipVoiceModelConfig zipVoice = new OfflineTtsZipVoiceModelConfig();
                zipVoice.setTokens(new File(directory, "tokens.txt").getAbsolutePath());
                zipVoice.setEncoder(new File(directory, "encoder.int8.onnx").getAbsolutePath());
                zipVoice.setDecoder(new File(directory, "decoder.int8.onnx").getAbsolutePath());
                zipVoice.setVocoder(new File(directory, "vocos_24khz.onnx").getAbsolutePath());
                zipVoice.setDataDir(new File(directory, "espeak-ng-data").getAbsolutePath());
                zipVoice.setLexicon(new File(directory, "lexicon.txt").getAbsolutePath());
                OfflineTtsModelConfig model = new OfflineTtsModelConfig();
                model.setZipvoice(zipVoice);
                // Thread count is one less than the processor count, kept between 2 and 4: 8
                // processors give 4 threads, 4 give 3, and 2 give 2.
                model.setNumThreads(Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors() - 1)));
                model.setDebug(false);
                model.setProvider("cpu");
                OfflineTtsConfig config = new OfflineTtsConfig();
                config.setModel(model);
                cloneTts = new OfflineTts(null, config);
            }
            return cloneTts;
        }
    }

    /**
     * Returns an engine for the given pack, reusing the loaded one only when it was built from the
     * same pack id. Otherwise all three engines, the old local one included, are released and a
     * VITS engine is built from the pack's model, tokens, inference settings and rule FSTs.
     * Reading the inference settings can throw IOException or JSONException to the caller.
     */
    public final OfflineTts getLocalTts(ModelPack entry) throws IOException, JSONException {
        OfflineTts engine = localTts;
        if (engine != null && entry.id.equals(loadedLocalKey)) {
            return engine;
        }
        synchronized (this) {
            // Example: with pack A loaded and pack B requested, the id differs, so A is released
            // and B is built; a second request for B then takes the fast path.
            if (localTts == null || !entry.id.equals(loadedLocalKey)) {
                releaseCloneTts();
                releaseWorldTts();
                releaseLocalTts();
                InferenceConfig settings = voiceModels.loadInferenceConfig(entry);
                OfflineTtsVitsModelConfig vits = new OfflineTtsVitsModelConfig();
                vits.setModel(new File(voiceModels.getVoiceDir(entry), "model.onnx").getAbsolutePath());
                vits.setTokens(new File(voiceModels.getVoiceDir(entry), "tokens.txt").getAbsolutePath());
                String dataDir;
                // Packs that use espeak read the shared espeak-ng-data of the runtime directory;
                // the others get an empty data dir and, when the pack is complete, its own
                // lexicon.
                if (settings.usesEspeak) {
                    dataDir = new File(voiceModels.runtimeDir, "espeak-ng-data").getAbsolutePath();
                } else {
                    dataDir = "";
                }
                vits.setDataDir(dataDir);
                if (!settings.usesEspeak && entry.isComplete()) {
                    vits.setLexicon(new File(voiceModels.getVoiceDir(entry), "lexicon.txt").getAbsolutePath());
                }
                vits.setNoiseScale(settings.noiseScale);
                vits.setNoiseScaleW(settings.noiseScaleW);
                vits.setLengthScale(settings.lengthScale);
                OfflineTtsModelConfig model = new OfflineTtsModelConfig();
                model.setVits(vits);
                model.setNumThreads(Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors() - 1)));
                model.setDebug(false);
                model.setProvider("cpu");
                OfflineTtsConfig config = new OfflineTtsConfig();
                config.setModel(model);
                config.setRuleFsts(voiceModels.getFstPaths(entry));
                localTts = new OfflineTts(null, config);
                loadedLocalKey = entry.id;
            }
            return localTts;
        }
    }

    /**
     * Returns the world engine, building it on first use from the Supertonic files in the world
     * model directory.
     */
    public final OfflineTts getWorldTts() {
        OfflineTts engine = worldTts;
        if (engine != null) {
            return engine;
        }
        synchronized (this) {
            if (worldTts == null) {
                // The install check comes before the releases, so a missing world model throws
                // while the other loaded engines stay in place.
                if (!worldModels.isModelInstalled()) {
                    throw new IllegalStateException("World neural voice download is incomplete");
                }
                releaseCloneTts();
                releaseLocalTts();
                File directory = worldModels.modelDir;
                OfflineTtsSupertonicModelConfig supertonic = new OfflineTtsSupertonicModelConfig();
                supertonic.setDurationPredictor(new File(directory, "duration_predictor.int8.onnx").getAbsolutePath());
                supertonic.setTextEncoder(new File(directory, "text_encoder.int8.onnx").getAbsolutePath());
                supertonic.setVectorEstimator(new File(directory, "vector_estimator.int8.onnx").getAbsolutePath());
                supertonic.setVocoder(new File(directory, "vocoder.int8.onnx").getAbsolutePath());
                supertonic.setTtsJson(new File(directory, "tts.json").getAbsolutePath());
                supertonic.setUnicodeIndexer(new File(directory, "unicode_indexer.bin").getAbsolutePath());
                supertonic.setVoiceStyle(new File(directory, "voice.bin").getAbsolutePath());
                OfflineTtsModelConfig model = new OfflineTtsModelConfig();
                model.setSupertonic(supertonic);
                model.setNumThreads(Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors() - 1)));
                model.setDebug(false);
                model.setProvider("cpu");
                OfflineTtsConfig config = new OfflineTtsConfig();
                config.setModel(model);
                worldTts = new OfflineTts(null, config);
            }
            return worldTts;
        }
    }

    /**
     * Clears the field before releasing under the same lock as the getters, so no getter can hand
     * out the engine being freed; a failing release is ignored.
     */
    public final void releaseCloneTts() {
        synchronized (this) {
            OfflineTts engine = cloneTts;
            cloneTts = null;
            if (engine != null) {
                try { engine.release(); } catch (Exception ignored) {}
            }
        }
    }

    public final void releaseLocalTts() {
        synchronized (this) {
            OfflineTts engine = localTts;
            localTts = null;
            // Resetting the key as well makes getLocalTts's fast-path test fail until a pack is
            // loaded again.
            loadedLocalKey = "";
            if (engine != null) {
                try { engine.release(); } catch (Exception ignored) {}
            }
        }
    }

    public final void releaseWorldTts() {
        synchronized (this) {
            OfflineTts engine = worldTts;
            worldTts = null;
            if (engine != null) {
                try { engine.release(); } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Ends a My-voice request that cannot run. The reason doubles as the log detail, lower-cased
     * with spaces turned into underscores, so "Personal voice is not ready" is logged as
     * personal_voice_is_not_ready. The listener sees the reason with the fallback flag off, and
     * then the request finishes.
     */
    public final void blockCloneVoice(int id, String languageName, ResultListener callback) {
        String reason = cloneUnavailableReason(languageName);
        String profileLanguage = profileStore.isProfileReady(languageName)
                ? languageName : profileStore.getPreferredLanguage();
        String detail = reason.toLowerCase(Locale.US).replace(' ', '_');
        analytics.logTranslation(0L, "voice_clone", profileLanguage, languageName, "blocked", detail);
        postStatus(callback, reason, false);
        finishIfCurrent(id, callback);
    }

    /**
     * Returns speaker 0 of the first defined pack that is installed and not quarantined. For
     * Sanskrit, while the world voice is available, it returns null, so the world voice wins
     * there.
     */
    public final VoiceItem findLocalOption(String languageName) {
        if (!"Sanskrit".equalsIgnoreCase(languageOrDefault(languageName)) || !isWorldAvailable(languageName)) {
            for (ModelPack entry : BackupTask.getVoicesForLanguage(languageName)) {
                if (voiceModels.isInstalled(entry) && isLocalReady(entry, languageName)) {
                    return new VoiceItem(localVoiceId(entry, 0), entry.displayName(0), 3, entry, 0, true);
                }
            }
        }
        return null;
    }

    /**
     * Always offers world speaker 0 when the world voice is available.
     */
    public final VoiceItem findWorldOption(String languageName) {
        if (!isWorldAvailable(languageName)) {
            return null;
        }
        return new VoiceItem("world:" + Math.max(0, Math.min(9, 0)),
                "Natural voice " + (Math.max(0, Math.min(9, 0)) + 1), 4, null, 0, true);
    }

    /**
     * All four must hold: enough memory, a ready clone model, a recorded profile for the language,
     * and English or Chinese as the language.
     */
    public final boolean canUseCloneVoice(String languageName) {
        return cloneStore.hasEnoughRam() && cloneStore.isModelReady()
                && profileStore.isProfileReady(languageName) && isEnglishOrChinese(languageName);
    }

    public final boolean isWorldAvailable(String languageName) {
        return worldModels.hasEnoughMemory() && worldModels.isModelInstalled()
                && VoiceModelDownloader.isSupportedLanguage(languageName)
                && isWorldReady(languageName);
    }

    /**
     * Adds the quarantine check on the personal key to canUseCloneVoice.
     */
    public final boolean isCloneReady(String languageName) {
        return canUseCloneVoice(languageName)
                && isVoiceAllowed(EngineHealthStore.personalKey(languageName), languageName);
    }

    public final boolean isLocalReady(ModelPack entry, String languageName) {
        return isVoiceAllowed(EngineHealthStore.voiceKey(entry), languageName);
    }

    public final boolean isWorldReady(String languageName) {
        return isVoiceAllowed(EngineHealthStore.worldKey(languageName), languageName);
    }

    /** A voice is allowed unless its runtime key has been quarantined. */
    public final boolean isVoiceAllowed(String key, String languageName) {
        languageOrDefault(languageName);
        cacheKeys.isRevisionCurrent(key);
        // Reads quarantined_ plus the sanitized key from cache's preferences; a key never recorded
        // defaults to false, so a new voice counts as allowed.
        return !cache.prefs.getBoolean("quarantined_" + EngineHealthStore.sanitizeKey(key), false);
    }

    /**
     * Checks run in a fixed order and the first failing one gives the reason: language, then
     * memory, then profile, then model download; when all of these pass, the generic not-ready
     * text is returned.
     */
    public final String cloneUnavailableReason(String languageName) {
        if (!isEnglishOrChinese(languageName)) {
            return "Personal voice currently supports English and Chinese";
        }
        if (!cloneStore.hasEnoughRam()) {
            return "Personal voice is unavailable on this phone";
        }
        if (!profileStore.isProfileReady(languageName)) {
            return "Record your voice for " + languageOrDefault(languageName) + " before testing it";
        }
        if (!cloneStore.isModelReady()) {
            return "Finish downloading Private voice AI before using My voice";
        }
        return "Personal voice is not ready";
    }

    public static boolean isEnglishOrChinese(String languageName) {
        String normalized = languageOrDefault(languageName);
        return "English".equalsIgnoreCase(normalized) || "Chinese".equalsIgnoreCase(normalized);
    }

    /** 1: my voice, 2: neural voice, 3: phone voice, 0: no voice. */
    public final int speechPath(String languageName) {
        VoiceItem option = resolveSelectedOption(languageName);
        if (option != null && option.kind == 2 && isCloneReady(languageName)) return 1;
        if ((option != null && option.kind == 3 && option.available
                && isLocalReady(option.voiceEntry, languageName)) || (option != null && option.kind == 4 && option.available && isWorldReady(languageName)))
            return 2;
        // Phone options are always built as available, so a phone-voice selection returns 3
        // whenever the option still exists.
        if (option != null && option.kind == 5 && option.available) return 3;
        // Only Automatic falls through to this search; a selected clone, pack or world voice that
        // is not ready returns 0 here, while speechPathCode returns its phone code for the same
        // case.
        if (option == null || option.kind == 1) {
            if (isCloneReady(languageName)) return 1;
            if (findLocalOption(languageName) != null || isWorldAvailable(languageName)) return 2;
            if (hasPhoneVoices(languageName)) return 3;
        }
        return 0;
    }

    /**
     * Starts the world model download when it could help. Nothing happens when the service is
     * disabled, the store is closed, the model is already installed or the language is
     * unsupported. A selected world voice always triggers the download, and any other explicit
     * selection never does. Automatic triggers it for Sanskrit, or for other languages only when
     * no ready local pack exists.
     */
    public final void maybeDownloadModels(String languageName, VoiceItem selectedOption) {
        if (skipCloneService || closed || worldModels.isModelInstalled()
                || !VoiceModelDownloader.isSupportedLanguage(languageName)) return;
        boolean world = selectedOption != null && selectedOption.kind == 4;
        boolean auto = selectedOption == null || selectedOption.kind == 1;
        boolean local = findLocalOption(languageName) != null;
        if (!world) {
            if (!auto) return;
            // Automatic selection downloads the world voice for Sanskrit or when no local voice exists.
            if (!VoiceModelDownloader.isSupportedLanguage(languageName)
                    || !"Sanskrit".equalsIgnoreCase(languageOrDefault(languageName)) && local) return;
        }
        NeuralVoiceDownloadService.downloadIfPossible(appContext, languageName);
    }

    /**
     * The detail starts with the stage and " | ", followed by the trimmed error text from
     * buildErrorMessage; both language fields log the same defaulted name.
     */
    public final void reportDeviceError(String languageName, String stage, Throwable errorception) {
        String language = languageOrDefault(languageName);
        String requestedLanguage = languageOrDefault(languageName);
        String detail = StringFormatter.startBuilder(stage, " | ")
                .append(buildErrorMessage("Android speech provider failed", errorception)).toString();
        analytics.logTranslation(0L, "voice_device", language, requestedLanguage, "error", detail);
    }

    @Override
    public final void close() {
        closed = true;
        stopPlayback();
        VoiceRuntimeClient client = this.cloneService;
        if (client != null) {
            client.close();
        }
        cloneStore.close();
        voiceModels.close();
        worldModels.close();
        TextToSpeech speech = this.tts;
        this.tts = null;
        pendingRunnable = null;
        if (speech != null) {
            try { speech.shutdown(); } catch (Throwable ignored) {}
        }
        // shutdownNow interrupts the worker. If the worker is waiting for playback, its sleep
        // throws and the request's catch runs with closed set, so it only cleans up.
        executor.shutdownNow();
        // The engines are released once the worker has finished, never while it generates.
        new Thread(() -> {
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            releaseCloneTts();
            releaseLocalTts();
            releaseWorldTts();
        }).start();
    }
}
