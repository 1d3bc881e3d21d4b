/*
 * Translates text by trying local sources first and then a chain of engine tiers. translateText
 * splits long input with splitIntoChunks and walks the pieces through translateSegments, which
 * hands each one to translateInternal. That method answers from the fixed phrase table, a personal
 * correction or a same-language check when it can. Otherwise it builds an ordered premium, best,
 * basic tier list for runNextTier, whose FallbackCallback carries a failed tier on toward
 * translateOnDevice. It also queues model downloads, posting the download runner only while none
 * is active, updates the main activity's download banner, keeps a tier-ranked result cache that
 * expires after fifteen minutes, and schedules engine repairs. Busy state for the premium and best
 * engines is shared through atomic flags and generation counters, and each shared collection has
 * its own lock object.
 */
package com.dw.communication;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.remote.BackendClient;
import util.StringFormatter;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Chooses translation methods, manages model downloads, caches results, and schedules engine repairs.
public final class TranslationEngine {
    /**
     * Filled once from LanguageCatalog2 when the class loads. canonicalLanguage and the
     * Auto-source phrase search in translateInternal walk this array in order, so its order
     * decides which source language wins when several match. getSupportedLanguages hands callers a
     * copy.
     */
    public static final String[] supportedLanguages = LanguageCatalog2.getNames();

    /**
     * Only its isConnected check is used here, and that check gates startSettingsSync.
     */
    public final BackendClient catalogSource;
    public final Context appContext;
    /**
     * Supplies every feature flag, the configured engine mode and the counterpart language. Each
     * request reads them at call time, so a settings change takes effect on the next translation
     * without rebuilding the engine.
     */
    public final BackendClient configStore;
    /**
     * Its monitor is held while loadTerminology copies terminology entries out of the installed
     * packs.
     */
    public final LanguagePackManager modelRepository;
    /**
     * Answers isInstalled, isMeteredNetwork and route questions for downloadable models, and
     * exposes the downloading flag, paused flag and open connection that cancelAll uses to stop a
     * transfer.
     */
    public final ModelManager catalogManager;
    public final ModelSettings deviceInfo;
    /**
     * Private preferences file that holds the personal corrections as one JSON object under the
     * key "entries". The constructor reads it and saveEntries rewrites it.
     */
    public final SharedPreferences prefs;
    public final BackendClient usageLogger;
    /**
     * Health store consulted for both the premium and best cooldowns in translateInternal. Its raw
     * preferences are also scanned by hasPremiumSuccess.
     */
    public final EngineHealthStore premiumStore;
    public final EngineHealthStore bestStore;
    public final PremiumTranslator onDeviceEngine;
    public final TranslationManager offlineDownloader;
    public final ContentPackManager offlineRouter;
    /**
     * One single-thread executor per path. Work for the same tier runs one job at a time, and a
     * slow premium or best job cannot hold up the final on-device fallback or a settings sync,
     * which share translateExecutor.
     */
    public final ExecutorService translateExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService premiumExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService bestExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService basicExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService fallbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the premium and best watchdogs and the 50 ms retries of a busy Best request, so those
     * timers never wait behind a translation job.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Bound to the main looper. Download-queue steps, the structured-list continuation and
     * download listener results are posted here because they touch UI state.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Phrase table keyed as "source>target|normalized text", for example "english>chinese|hello".
     * Built-in phrases, pack terminology and nothing else fill it. A later put with the same key
     * replaces the earlier one.
     */
    public final HashMap fixedTranslations = new HashMap();
    /**
     * Single-word glossary with the same key format as fixedTranslations. Only translateWords
     * reads it.
     */
    public final HashMap wordTranslations = new HashMap();
    /**
     * Per-account corrections keyed by buildLookupKey. Reads synchronize on this map. At most 500
     * stored entries are loaded at start.
     */
    public final HashMap personalCorrections = new HashMap();
    /**
     * Result cache keyed by cacheKey and holding IdentityRecord values. Every access synchronizes
     * on the map itself. cacheResult keeps a higher-ranked tier from being overwritten by a lower
     * one, and getCachedResult drops entries older than fifteen minutes.
     */
    public final BoundedLruMap translationCache = new BoundedLruMap(65, 0.75F, true);
    /**
     * Models waiting to download, keyed by model id in insertion order. Guarded by downloadLock,
     * like activeDownload.
     */
    public final LinkedHashMap pendingDownloads = new LinkedHashMap();
    /**
     * While true, runBestTranslation turns away real-time requests and reportProgress defers
     * trimming the offline router.
     */
    public final AtomicBoolean liveRunning = new AtomicBoolean(false);
    /**
     * Admission gate for the Best engine: 0 is free and 1 is taken. runBestTranslation takes it
     * with compareAndSet(0, 1), and releaseBestIfMatch frees it only for the generation that took
     * it.
     */
    public final AtomicInteger bestSlot = new AtomicInteger(0);
    /**
     * Generation number of the latest Best run. A watchdog or task from an older run sees a
     * different value and cannot release a newer run's slot.
     */
    public final AtomicInteger bestCounter = new AtomicInteger(0);
    /**
     * Number of interactive Best requests currently waiting for the slot. While it is above zero,
     * non-interactive Best requests step aside at once.
     */
    public final AtomicInteger interactivePending = new AtomicInteger(0);
    /**
     * Premium counterpart of bestSlot. runNextTier sets it with compareAndSet(false, true), and a
     * second premium request meanwhile is reported busy and passed on.
     */
    public final AtomicBoolean premiumRunning = new AtomicBoolean(false);
    public final AtomicInteger premiumCounter = new AtomicInteger(0);
    /**
     * Each lock guards its own state. downloadLock covers pendingDownloads and activeDownload,
     * planLock the plan fields, queueLock queuedItems and hasPendingQueue, retryLock retryKeys,
     * and pendingLock activeKeys and pendingCallbacks.
     */
    public final Object downloadLock = new Object();
    public final Object planLock = new Object();
    public final Object queueLock = new Object();
    public final Object retryLock = new Object();
    public final Object pendingLock = new Object();
    /**
     * Keys of the form "mode|source>target" for repairs already started. A second repair for the
     * same key is dropped until removeRetryKey takes the key out.
     */
    public final HashSet retryKeys = new HashSet();
    public final HashSet activeKeys = new HashSet();
    /**
     * Download listeners per model id. finishDownload removes the list and delivers the result on
     * the main thread.
     */
    public final HashMap pendingCallbacks = new HashMap();
    /**
     * Ids of planned counterpart models that were not installed when the plan was made.
     * completePlan waits until every id that still resolves to a model is installed.
     */
    public final HashSet planPendingIds = new HashSet();
    /**
     * Languages queued by prepareLanguages, keyed by normalized name. Its emptiness is mirrored in
     * hasPendingQueue.
     */
    public final LinkedHashMap queuedItems = new LinkedHashMap();
    /**
     * Its value map holds, per model id, the elapsedRealtime instant before which enqueueModel
     * refuses that model. onDownloadChanged sets the instant to now plus timeoutMillis after a
     * failed download.
     */
    public final CallbackTask pauseTimes = new CallbackTask(2);
    /**
     * Counterpart languages of the current plan. completePlan folds them into the saved
     * fingerprint.
     */
    public final HashSet planModels = new HashSet();
    /**
     * Model currently downloading, or null when idle. enqueueModel posts the download runner only
     * when this is null.
     */
    public ModelSpec activeDownload;
    /**
     * Set by cancelAll and cleared by resumeDownload. While it is true, enqueueModel,
     * enqueueModelsFor and planCounterpartModels return without queueing anything.
     */
    public volatile boolean paused;
    /**
     * Checked at the start of queueing, banner, repair and translation paths. Once it is true
     * those paths return without scheduling more work.
     */
    public volatile boolean shuttingDown;
    /**
     * Passed back to the listener by refreshNotice together with lastSourceText and
     * lastTranslation.
     */
    public volatile boolean showBanner;
    public volatile boolean showProgress;
    public volatile boolean hasPendingQueue;
    /**
     * Highest trim level seen while the live engine was busy, kept instead of trimming in the
     * middle of a run. pendingPremiumRank plays the same role for the premium engine.
     */
    public volatile int pendingLiveRank;
    public volatile int pendingPremiumRank;
    /**
     * Prevents startSettingsSync from starting a second sync while one is in progress.
     */
    public volatile boolean prefetchRunning;
    /**
     * Every UI method copies this volatile into a local once, so a concurrent change cannot null
     * it between the check and its use.
     */
    public volatile TranslationProgressUpdater errorHandler;
    public volatile Session currentSettings;
    public volatile String lastSourceText = "";
    public volatile String lastTranslation = "";
    /**
     * Account key of the last completed sync. applySettings clears it when the account changes so
     * startSettingsSync runs again.
     */
    public volatile String lastModelKey = "";
    /**
     * Account key that prefixes every personal-correction lookup, or "local" when no signed-in
     * email is known.
     */
    public volatile String currentModelKey = "local";
    /**
     * Fingerprint of the plan in progress. An empty value means no plan is pending, and
     * completePlan then returns at once.
     */
    public volatile String planPendingKey = "";
    public volatile String planKey = "";

    /**
     * Parameter names differ from the fields they fill; the assignments below show which store is
     * which.
     */
    public TranslationEngine(Context context, BackendClient backendClient, BackendClient backendClient2, LanguagePackManager localModelManager, ModelManager modelManager, ModelSettings premiumModelManager) {
        this.catalogSource = backendClient;
        this.appContext = context.getApplicationContext();
        this.configStore = backendClient2;
        this.modelRepository = localModelManager;
        this.catalogManager = modelManager;
        this.deviceInfo = premiumModelManager;
        this.offlineDownloader = new TranslationManager(context, backendClient2);
        // The listener callback lets the offline downloader report back to this engine.
        this.offlineDownloader.listener = new CallbackDispatcher(this, 17);
        this.onDeviceEngine = new PremiumTranslator(context, premiumModelManager);
        this.offlineRouter = new ContentPackManager(modelManager);
        AccountStore localStore = new AccountStore(context);
        // Mode 0 is the private mode, so only this app can read the stored corrections.
        this.prefs = context.getApplicationContext().getSharedPreferences("dw_translation_memory", 0);
        this.premiumStore = new EngineHealthStore(context, 3);
        this.bestStore = new EngineHealthStore(context, 1);
        this.usageLogger = new BackendClient(context, 5);
        // Runs before any lookup so currentModelKey reflects the stored session and corrections
        // match the right account from the first request.
        applySettings(localStore.loadSession());
        // Keys are normalized, so lookups ignore case, extra spaces and full-width sentence
        // punctuation. For example "Hello" and " hello " hit the same entry.
        addFixedTranslation("Chinese", "English", "你好", "Hello");
        addFixedTranslation("Chinese", "English", "谢谢", "Thank you");
        addFixedTranslation("Chinese", "English", "生产停止。请检查机器。", "Production has stopped. Please check the machine.");
        addFixedTranslation("Chinese", "English", "质量问题。请发送报告。", "Quality issue. Please send the report.");
        addFixedTranslation("Chinese", "English", "请确认发货时间。", "Please confirm the shipment time.");
        addFixedTranslation("Chinese", "English", "我们需要备件。", "We need spare parts.");
        addFixedTranslation("Chinese", "English", "机器已经准备好了。", "The machine is ready.");
        addFixedTranslation("Chinese", "English", "请马上回复。", "Please reply immediately.");
        addFixedTranslation("Chinese", "English", "你好吗", "How are you?");
        addFixedTranslation("Chinese", "English", "请发送照片。", "Please send a photo.");
        addFixedTranslation("Chinese", "English", "我在路上。", "I am on the way.");
        addFixedTranslation("Chinese", "English", "明天可以发货。", "Shipment is possible tomorrow.");
        addFixedTranslation("English", "Chinese", "hello", "你好");
        addFixedTranslation("English", "Chinese", "thank you", "谢谢");
        addFixedTranslation("English", "Chinese", "machine stopped", "机器已停止。");
        addFixedTranslation("Chinese", "English", "机器已停止。", "The machine has stopped.");
        addFixedTranslation("English", "Chinese", "production has stopped. please check the machine.", "生产停止。请检查机器。");
        addFixedTranslation("English", "Chinese", "quality issue. please send the report.", "质量问题。请发送报告。");
        addFixedTranslation("English", "Chinese", "please confirm the shipment time.", "请确认发货时间。");
        addFixedTranslation("English", "Chinese", "we need spare parts.", "我们需要备件。");
        addFixedTranslation("English", "Chinese", "the machine is ready.", "机器已经准备好了。");
        addFixedTranslation("English", "Chinese", "please reply immediately.", "请马上回复。");
        addFixedTranslation("English", "Chinese", "how are you", "你好吗");
        addFixedTranslation("English", "Chinese", "please send a photo", "请发送照片。");
        addFixedTranslation("English", "Chinese", "machine 3 is ready. sending photo now.", "3号机器已准备好。现在发送照片。");
        addFixedTranslation("English", "Chinese", "report will be shared before lunch.", "报告将在午餐前共享。");
        addFixedTranslation("English", "Chinese", "shipment is ready. need pickup confirmation.", "货物已准备好。需要取货确认。");
        addFixedTranslation("English", "Chinese", "i am on the way.", "我在路上。");
        addFixedTranslation("English", "Chinese", "shipment is possible tomorrow.", "明天可以发货。");
        addFixedTranslation("Hindi", "English", "नमस्ते", "Hello");
        addFixedTranslation("Hindi", "English", "धन्यवाद", "Thank you");
        addFixedTranslation("Hindi", "English", "मशीन बंद है", "The machine is stopped.");
        addFixedTranslation("English", "Hindi", "hello", "नमस्ते");
        addFixedTranslation("English", "Hindi", "thank you", "धन्यवाद");
        addFixedTranslation("English", "Hindi", "the machine is stopped", "मशीन बंद है");
        addFixedTranslation("Tamil", "English", "வணக்கம்", "Hello");
        addFixedTranslation("Tamil", "English", "நன்றி", "Thank you");
        addFixedTranslation("Telugu", "English", "నమస్కారం", "Hello");
        addFixedTranslation("Telugu", "English", "ధన్యవాదాలు", "Thank you");
        addFixedTranslation("Kannada", "English", "ನಮಸ್ಕಾರ", "Hello");
        addFixedTranslation("Kannada", "English", "ಧನ್ಯವಾದಗಳು", "Thank you");
        addFixedTranslation("Malayalam", "English", "നമസ്കാരം", "Hello");
        addFixedTranslation("Malayalam", "English", "നന്ദി", "Thank you");
        addFixedTranslation("Marathi", "English", "नमस्कार", "Hello");
        addFixedTranslation("Marathi", "English", "धन्यवाद", "Thank you");
        addFixedTranslation("Gujarati", "English", "નમસ્તે", "Hello");
        addFixedTranslation("Gujarati", "English", "આભાર", "Thank you");
        addFixedTranslation("Bengali", "English", "নমস্কার", "Hello");
        addFixedTranslation("Bengali", "English", "ধন্যবাদ", "Thank you");
        addFixedTranslation("Punjabi", "English", "ਸਤ ਸ੍ਰੀ ਅਕਾਲ", "Hello");
        addFixedTranslation("Punjabi", "English", "ਧੰਨਵਾਦ", "Thank you");
        // Loaded after the built-in phrases, so a pack entry with the same key replaces the
        // built-in translation.
        loadTerminology();
        // Word entries only serve translateWords, which uses them when every word of a sentence is
        // known.
        addWordTranslation("Chinese", "English", "生产", "production");
        addWordTranslation("Chinese", "English", "停止", "stopped");
        addWordTranslation("Chinese", "English", "机器", "machine");
        addWordTranslation("Chinese", "English", "质量", "quality");
        addWordTranslation("Chinese", "English", "问题", "issue");
        addWordTranslation("Chinese", "English", "报告", "report");
        addWordTranslation("Chinese", "English", "发货", "shipment");
        addWordTranslation("Chinese", "English", "时间", "time");
        addWordTranslation("Chinese", "English", "备件", "spare parts");
        addWordTranslation("Chinese", "English", "确认", "confirm");
        addWordTranslation("English", "Chinese", "production", "生产");
        addWordTranslation("English", "Chinese", "stopped", "停止");
        addWordTranslation("English", "Chinese", "machine", "机器");
        addWordTranslation("English", "Chinese", "quality", "质量");
        addWordTranslation("English", "Chinese", "issue", "问题");
        addWordTranslation("English", "Chinese", "report", "报告");
        addWordTranslation("English", "Chinese", "shipment", "发货");
        addWordTranslation("English", "Chinese", "time", "时间");
        addWordTranslation("English", "Chinese", "confirm", "确认");
        addWordTranslation("English", "Chinese", "ready", "准备好了");
        addWordTranslation("English", "Chinese", "urgent", "紧急");
        addWordTranslation("English", "Chinese", "send", "发送");
        addWordTranslation("English", "Chinese", "photo", "照片");
        addWordTranslation("English", "Chinese", "tomorrow", "明天");
        addWordTranslation("English", "Chinese", "pickup", "取货");
        addWordTranslation("English", "Chinese", "confirmation", "确认");
        addWordTranslation("Hindi", "English", "मशीन", "machine");
        addWordTranslation("Hindi", "English", "बंद", "stopped");
        addWordTranslation("Hindi", "English", "रिपोर्ट", "report");
        addWordTranslation("Hindi", "English", "जल्दी", "urgent");
        addWordTranslation("English", "Hindi", "machine", "मशीन");
        addWordTranslation("English", "Hindi", "stopped", "बंद");
        addWordTranslation("English", "Hindi", "report", "रिपोर्ट");
        addWordTranslation("English", "Hindi", "urgent", "जल्दी");
        // A malformed stored JSON string is swallowed, and the map keeps whatever entries were
        // read before the failure.
        try {
            JSONObject loadedEntries = new JSONObject(prefs.getString("entries", "{}"));
            // Loading stops after 500 entries, in the order the JSON object yields its keys.
            for (Iterator i = loadedEntries.keys(); i.hasNext() && personalCorrections.size() < 500; ) {
                String t = (String) i.next();
                String trTranslated = loadedEntries.optString(t).trim();
                // Blank keys and blank values are skipped. The value is stored trimmed and the key
                // as stored.
                if (!t.trim().isEmpty() && !trTranslated.isEmpty()) personalCorrections.put(t, trTranslated);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike detectSourceLanguage, this never falls back to English. Devanagari or Bengali script
     * returns "Auto", because guessLanguage treats those scripts as shared with Marathi or Nepali
     * and with Assamese. For example ("你好", "Auto") returns "Chinese" and ("hello", "") returns
     * "Auto". requested must not be null.
     */
    public static String resolveLanguage(String text, String requested) {
        String cleanRequested = requested.trim();
        if (!cleanRequested.isEmpty() && !"Auto".equalsIgnoreCase(cleanRequested)) return cleanRequested;
        if (containsScript(19968, text, 40959)) return "Chinese";
        String indic = detectIndicLanguage(text);
        if (!indic.isEmpty() && !"Hindi".equals(indic) && !"Bengali".equals(indic)) return indic;
        return "Auto";
    }

    public static String normalizeLanguageKey(String value) {
        // Null or blank becomes "auto", anything else its trimmed lower-case form, so " Chinese "
        // becomes "chinese". All table keys and tier comparisons rely on this form.
        return value == null || value.trim().isEmpty() ? "auto" : value.trim().toLowerCase(Locale.US);
    }

    /**
     * A full name matches first, ignoring case. Otherwise a locale-style code is cut at its first
     * dash, so "zh-CN" becomes "zh" (Chinese) and "pt_BR" becomes "pt-br", then "pt" (Portuguese).
     * Any unmatched value, including null or empty, becomes "English".
     */
    public static String canonicalLanguage(String value) {
        String clean = value == null ? "" : value.trim();
        for (String supported : supportedLanguages)
            if (supported.equalsIgnoreCase(clean)) return supported;
        String code = clean.toLowerCase(Locale.US).replace('_', '-');
        // 45 is the code of '-'. Requiring dash > 0 keeps a value that starts with a dash whole.
        int dash = code.indexOf(45);
        if (dash > 0) code = code.substring(0, dash);
        switch (code) {
            case "ar":
                return "Arabic";
            case "as":
                return "Assamese";
            case "bn":
                return "Bengali";
            case "de":
                return "German";
            case "es":
                return "Spanish";
            case "fr":
                return "French";
            case "gu":
                return "Gujarati";
            case "hi":
            case "हिन्दी":
            case "हिंदी":
                return "Hindi";
            case "ja":
                return "Japanese";
            case "kn":
                return "Kannada";
            case "ko":
                return "Korean";
            case "mr":
                return "Marathi";
            case "nl":
                return "Dutch";
            case "pa":
                return "Punjabi";
            case "ru":
                return "Russian";
            case "zh":
            case "中文":
            case "mandarin":
                return "Chinese";
            case "ta":
            case "தமிழ்":
                return "Tamil";
            case "te":
                return "Telugu";
            case "tr":
                return "Turkish";
            case "ur":
                return "Urdu";
            case "fa":
                return "Persian";
            case "pt":
                return "Portuguese";
            case "it":
                return "Italian";
            case "od":
            case "or":
                return "Odia";
            case "sw":
                return "Swahili";
            case "ml":
                return "Malayalam";
            case "ne":
                return "Nepali";
            case "th":
                return "Thai";
            case "vi":
                return "Vietnamese";
            case "id":
                return "Indonesian";
            case "uk":
                return "Ukrainian";
            case "pl":
                return "Polish";
            default:
                return "English";
        }
    }

    /**
     * Maps the ideographic full stop and the full-width '?' and '!' to ASCII, collapses whitespace
     * runs and lower-cases. "机器已停止。" becomes "机器已停止.", and a lookup typed with ASCII punctuation
     * hits the same entry.
     */
    public static String normalizeText(String value) {
        return value == null ? "" : value.trim().replace("\u3002", ".").replace("\uff1f", "?").replace("\uff01", "!").replaceAll("\\s+", " ").toLowerCase(Locale.US);
    }

    public static String[] getSupportedLanguages() {
        return supportedLanguages.clone();
    }

    /**
     * The detail starts with a space so it can be appended straight after a message. Reasons other
     * than the two handled yield an empty string.
     */
    public static String errorDetail(String source, String translated, String reason) {
        if ("protected_token_mismatch".equals(reason))
            return " " + TranslationQualityChecker.describeTokenDiff(source, translated);
        if ("negation_mismatch".equals(reason))
            return " " + TranslationQualityChecker.describeNegation(source, translated);
        return "";
    }

    /**
     * Fixes terms first, then repairs the result against the source, then trims. Unlike
     * getAcceptedTranslation, it does not consult the enabled flag or run a quality check.
     */
    public static String translateWithModel(String text, FlaggedText genericPlaceholderTranslation, String sourceLanguage, String targetLanguage) {
        String repairedTerms = TranslationFixer.translateTerms(text, genericPlaceholderTranslation.text, sourceLanguage, targetLanguage);
        return TranslationQualityChecker.repairTranslation(text, repairedTerms).trim();
    }

    /**
     * Clears the flag only while the counter still holds the caller's generation, so a late
     * timeout or completion from an earlier run cannot free a run that started after it.
     */
    public static void releaseIfMatch(AtomicBoolean atomicBoolean, AtomicInteger atomicInteger, int i) {
        if (atomicBoolean != null && atomicInteger != null && atomicInteger.get() == i) {
            atomicBoolean.compareAndSet(true, false);
        }
    }

    /**
     * Frees the Best slot (1 to 0) only for the generation that took it. Null arguments or a newer
     * generation leave the slot as it is.
     */
    public static void releaseBestIfMatch(AtomicInteger semaphore, AtomicInteger generation, int generationOrDelta) {
        if (semaphore != null && generation != null && generation.get() == generationOrDelta) semaphore.compareAndSet(1, 0);
    }

    /**
     * A non-auto request is returned unchanged. Otherwise Chinese script gives "Chinese", an Indic
     * script gives its language, and anything else gives "English". For example ("नमस्ते", "Auto")
     * returns "Hindi" and ("hello", null) returns "English".
     */
    public static String detectSourceLanguage(String text, String requested) {
        if (!normalizeLanguageKey(requested).equals("auto")) return requested;
        if (containsScript(19968, text, 40959)) return "Chinese";
        String indic = detectIndicLanguage(text);
        return indic.isEmpty() ? "English" : indic;
    }

    /**
     * Key is the lower-case canonical target, a newline, then the trimmed text, joined by
     * concatThree; ("  Hi ", "zh-CN") gives "chinese\nHi". The text keeps its case, so "Hi" and
     * "hi" are cached separately.
     */
    public static String cacheKey(String text, String targetLanguage) {
        String cleanText = text == null ? "" : text.trim();
        String lang = canonicalLanguage(targetLanguage).toLowerCase(Locale.US);
        return UtilityHelpers.concatThree(lang, "\n", cleanText);
    }

    /**
     * premium ranks 3, best 2, basic 1, and automatic or any other mode 0. cacheResult uses the
     * rank to stop a weaker tier replacing a stronger cached result.
     */
    public static int priorityRank(String mode) {
        String normalized = CommunicatorUtils.normalizeTranslationMode(mode);
        if ("premium".equals(normalized)) return 3;
        if ("best".equals(normalized)) return 2;
        if ("basic".equals(normalized)) return 1;
        return 0;
    }

    /**
     * Returns "" when the input is not enabled, when the check's c flag is false, or when any of
     * the three listed reasons is present. On success the string returned is the check result's d
     * field, not the candidate itself.
     */
    public static String getAcceptedTranslation(String source, FlaggedText genericPlaceholderTranslation, TranslationOutcome quality, String sourceLanguage, String targetLanguage) {
        if (!genericPlaceholderTranslation.enabled) return "";
        String repairedTerms = TranslationFixer.translateTerms(source, genericPlaceholderTranslation.text, sourceLanguage, targetLanguage);
        String candidate = TranslationQualityChecker.repairTranslation(source, repairedTerms);
        androidx.fragment.app.a_2 result = TranslationQualityChecker.checkTranslation(source, candidate, sourceLanguage, targetLanguage, true);
        return !result.c
                || result.d("negation_unconfirmed")
                || result.d("technical_term_unconfirmed")
                || result.d("protected_token_mismatch")
                ? "" : (String) result.d;
    }

    /**
     * When e() is false the fixed on-device text is returned. Otherwise the text reads "<label>
     * needs review: <f()> (confidence <b>).", with the label chosen from the normalized tier.
     */
    public static String describeReview(androidx.fragment.app.a_2 quality, String tier) {
        if (!quality.e()) return "Translated on device.";
        String normalizedTier = CommunicatorUtils.normalizeTranslationMode(tier);
        String label;
        if ("premium".equals(normalizedTier)) label = "Premium translation";
        else if ("best".equals(normalizedTier)) label = "Best translation";
        else if ("basic".equals(normalizedTier)) label = "Basic translation";
        else label = "Translation";
        return StringFormatter.appendDouble(StringFormatter.startMessage(label, " needs review: ").append(quality.f()).append(" (confidence "), quality.b, ").");
    }

    /**
     * Trims the line and skips it when blank. Separating with a newline only after existing
     * content means no leading or doubled separators.
     */
    public static void appendLine(String line, StringBuilder target) {
        String clean = line == null ? "" : line.trim();
        if (clean.isEmpty()) {
            return;
        }
        if (target.length() > 0) {
            target.append('\n');
        }
        target.append(clean);
    }

    /**
     * Script checks run in a fixed order: kana, Hangul, CJK ideographs, Indic, Arabic block, then
     * Latin letters. A user choice overrides detection only where the script is shared, such as
     * Japanese for ideograph-only text or Urdu for Arabic script.
     */
    public static String guessLanguage(String text, String requested) {
        String selected = requested == null ? "" : requested.trim();
        boolean allowDetection = selected.isEmpty() || "Auto".equalsIgnoreCase(selected);
        String value = text == null ? "" : text;
        if (containsScript(12352, value, 12543)) return "Japanese";
        if (containsScript(44032, value, 55215)) return "Korean";
        // Ideographs alone cannot separate Chinese from Japanese written without kana, so a
        // Japanese selection wins here.
        if (containsScript(19968, value, 40959)) {
            if ("Japanese".equalsIgnoreCase(selected)) return "Japanese";
            return "Chinese";
        }
        String indic = detectIndicLanguage(value);
        if (!indic.isEmpty()) {
            if ("Hindi".equals(indic) && ("Hindi".equalsIgnoreCase(selected)
                    || "Marathi".equalsIgnoreCase(selected) || "Nepali".equalsIgnoreCase(selected))) {
                return canonicalLanguage(selected);
            }
            if ("Bengali".equals(indic) && ("Bengali".equalsIgnoreCase(selected)
                    || "Assamese".equalsIgnoreCase(selected))) {
                return canonicalLanguage(selected);
            }
            return indic;
        }
        if (containsScript(1536, value, 1791)) {
            if ("Arabic".equalsIgnoreCase(selected) || "Urdu".equalsIgnoreCase(selected)
                    || "Persian".equalsIgnoreCase(selected)) {
                return canonicalLanguage(selected);
            }
            return "Arabic";
        }
        // Latin letters include the accented range 192..591. If the selection is one of the
        // Latin-script languages listed, the loop stops and the selection is returned. Otherwise
        // the first letter returns "Auto", so ("bonjour", "French") gives "French" and ("bonjour",
        // "Chinese") gives "Auto".
        if (!value.isEmpty()) {
            for (int index = 0; index < value.length(); ) {
                int current = value.codePointAt(index);
                if ((current >= 65 && current <= 90) || (current >= 97 && current <= 122)
                        || (current >= 192 && current <= 591)) {
                    String token = selected.trim().toLowerCase(Locale.US);
                    if (token.equals("english") || token.equals("french") || token.equals("german")
                            || token.equals("spanish") || token.equals("portuguese") || token.equals("italian")
                            || token.equals("dutch") || token.equals("indonesian") || token.equals("malay")
                            || token.equals("vietnamese") || token.equals("turkish")) {
                        break;
                    }
                    return "Auto";
                }
                index += Character.charCount(current);
            }
        }
        // Reached when no checked letter appears or a Latin-script selection matched. ("123",
        // "Chinese") returns "Chinese", and ("123", "Auto") returns "Auto".
        return allowDetection ? "Auto" : selected;
    }

    /**
     * n is the minimum code-point length before sentence punctuation may end a chunk. n2 and n3
     * are hard caps for chunks with and without CJK characters. n4 is the minimum buffer length
     * for a full-width comma split. translateText passes 24, 52, 96 and 41.
     */
    public static ArrayList splitIntoChunks(String text, int n, int n2, int n3, int n4) {
        String normalized = text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n').trim();
        ArrayList list = new ArrayList();
        if (normalized.isEmpty()) {
            return list;
        }

        // Never split inside protected tokens.
        boolean[] protectedIdx = new boolean[normalized.length() + 1];
        // Marks the positions strictly inside each token (start+1 up to end-1). A cut is still
        // allowed right before a token starts or right after it ends.
        for (TextSpan span : (ArrayList<TextSpan>) TranslationQualityChecker.extractTokens(normalized)) {
            for (int k = Math.max(0, span.start + 1); k < Math.min(normalized.length(), span.end); k++) {
                protectedIdx[k] = true;
            }
        }

        StringBuilder buf = new StringBuilder();
        int length = 0;
        boolean cjk = false;
        for (int j = 0; j < normalized.length(); ) {
            int cp = normalized.codePointAt(j);
            buf.appendCodePoint(cp);
            j += Character.charCount(cp);
            // length counts code points, while the comma test below uses buf.length(), which
            // counts UTF-16 chars. The two differ only for characters outside the Basic
            // Multilingual Plane.
            length++;
            // Once any character in the current chunk is CJK, the cap drops from n3 to n2 for the
            // rest of that chunk. Sixty CJK characters without punctuation split after the 52nd.
            cjk |= cp >= 13312 && cp <= 40959;

            // j is the position just after the current character, which is where a cut would fall.
            // The array has one extra slot so j may equal the text length.
            boolean safe = j >= protectedIdx.length || !protectedIdx[j];
            boolean boundary = cp == 10 || cp == 46 || cp == 33 || cp == 63
                    || cp == 12290 || cp == 65281 || cp == 65311 || cp == 65307 || cp == 59;
            // A full-width comma splits unless it follows an unanswered "although" clause.
            boolean commaBoundary = cp == 65292 && buf.length() >= n4
                    && (buf.toString().lastIndexOf("\u867d\u7136") < 0
                    || buf.toString().lastIndexOf("\u4f46") > buf.toString().lastIndexOf("\u867d\u7136"));

            // A newline always cuts at a safe position, and punctuation cuts only once the chunk
            // reaches n. "Machine stopped. Check it." stays one chunk because the first '.'
            // arrives at length 16, below 24. A cut blocked by a protected token waits for the
            // next safe position, so a chunk can exceed its cap.
            if (safe && (cp == 10 || commaBoundary || (boundary && length >= n) || length >= (cjk ? n2 : n3))) {
                String segment = buf.toString().trim();
                buf.setLength(0);
                if (!segment.isEmpty()) list.add(segment);
                length = 0;
                cjk = false;
            }
        }

        // The tail after the last cut becomes the final chunk. Empty or whitespace-only input
        // returns an empty list.
        String segment = buf.toString().trim();
        buf.setLength(0);
        if (!segment.isEmpty()) list.add(segment);
        return list;
    }

    /**
     * Bounds are inclusive code points and the text is walked by code point, so surrogate pairs
     * are tested as one character. Null or empty text returns false.
     */
    public static boolean containsScript(int startInclusive, String text, int endInclusive) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (codePoint >= startInclusive && codePoint <= endInclusive) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Tabs and line breaks become spaces before classification. Non-empty detail is returned as
     * "category | detail" and cut to 170 chars, so a 300-char message keeps its first 170 chars,
     * category included.
     */
    public static String buildNotice(String translation) {
        String detail = translation == null ? "" : translation.replaceAll("[\\r\\n\\t]+", " ").trim();
        String category = EngineHealthStore.classifyFailure(detail);
        if (detail.isEmpty()) {
            return category;
        }
        String notice = UtilityHelpers.concatThree(category, " | ", detail);
        return notice.length() <= 170 ? notice : notice.substring(0, 170);
    }

    /**
     * Checks run in order on the lower-cased text, so "model not installed, download failed" gets
     * the connection message because "download" is tested first.
     */
    public static String friendlyError(String input) {
        String description = input == null ? "" : input.trim().toLowerCase(Locale.US);
        if (description.contains("download") || description.contains("network") || description.contains("timed out")) {
            return "Connect once to prepare the phone translation model, then retry.";
        }
        if (description.contains("not available") || description.contains("not installed") || description.contains("could not be identified")) {
            return "The matching phone translation model is not ready yet.";
        }
        return "Translation is temporarily unavailable.";
    }

    /**
     * Gives "SimpleName: message", or the class name alone when the message is null or blank,
     * flattened to one line and cut to 240 chars. An IOException with message "timed out" becomes
     * "IOException: timed out".
     */
    public static String describeException(String fallbackClassName, Throwable throwable) {
        String className = throwable.getClass().getSimpleName();
        String message = throwable.getMessage();
        String detail = message == null || message.trim().isEmpty() ? className : StringFormatter.startMessage(className, ": ").append(message.trim()).toString();
        String clean = detail.replaceAll("[\\r\\n\\t]+", " ");
        return clean.length() <= 240 ? clean : clean.substring(0, 240);
    }

    /**
     * Blocks are tested in a fixed order, not by position in the text. Mixed Tamil and Devanagari
     * text returns "Tamil" because Devanagari is tested last. Null returns "".
     */
    public static String detectIndicLanguage(String text) {
        if (text == null) {
            return "";
        }
        if (containsScript(2816, text, 2943)) {
            return "Odia";
        }
        if (containsScript(2944, text, 3071)) {
            return "Tamil";
        }
        if (containsScript(3072, text, 3199)) {
            return "Telugu";
        }
        if (containsScript(3200, text, 3327)) {
            return "Kannada";
        }
        if (containsScript(3328, text, 3455)) {
            return "Malayalam";
        }
        if (containsScript(2688, text, 2815)) {
            return "Gujarati";
        }
        if (containsScript(2432, text, 2559)) {
            return "Bengali";
        }
        if (containsScript(2560, text, 2687)) {
            return "Punjabi";
        }
        if (containsScript(2304, text, 2431)) {
            return "Hindi";
        }
        return "";
    }

    /**
     * Runs the quality check with "Auto" as the source and returns the check's c flag. Personal
     * corrections and fixed phrases both pass through this before use.
     */
    public static boolean isConfidentMatch(String text, String translation, String targetLanguage) {
        androidx.fragment.app.a_2 result = TranslationQualityChecker.checkTranslation(text, translation, "Auto", targetLanguage, false);
        return result.c;
    }

    /**
     * A non-blank, non-Auto targetLanguage makes the answer depend only on whether it equals the
     * canonical requested language; the text is ignored. targetLanguage must not be null.
     */
    public static boolean matchesLanguage(String text, String targetLanguage, String requestedLanguage) {
        String canonicalRequested = canonicalLanguage(requestedLanguage);
        String requested = targetLanguage.trim();
        if (!requested.isEmpty() && !"Auto".equalsIgnoreCase(requested)) {
            return canonicalRequested.equalsIgnoreCase(requested);
        }
        if ("Chinese".equalsIgnoreCase(canonicalRequested)) {
            return containsScript(19968, text, 40959);
        }
        String detected = detectIndicLanguage(text);
        if (detected.isEmpty()) {
            // With no Indic script, only English can match, and only if every code point is 127 or
            // below. "café" and null text both return false.
            if ("English".equalsIgnoreCase(canonicalRequested) && text != null) {
                for (int i = 0; i < text.length(); ) {
                    int codePoint = text.codePointAt(i);
                    if (codePoint > 127) {
                        return false;
                    }
                    i += Character.charCount(codePoint);
                }
                return true;
            }
            return false;
        }
        // Devanagari text counts as a match for Hindi, Marathi or Nepali, since the detector
        // reports all of them as Hindi.
        return canonicalRequested.equalsIgnoreCase(detected)
                || (("Hindi".equalsIgnoreCase(canonicalRequested)
                || "Marathi".equalsIgnoreCase(canonicalRequested)
                || "Nepali".equalsIgnoreCase(canonicalRequested)) && "Hindi".equalsIgnoreCase(detected));
    }

    /**
     * Order is phrase table, then the word glossary toward English or Chinese from any source,
     * then the glossary from English to another target. ("machine stopped", "English", "Hindi")
     * gives "मशीन बंद", and any other language pair gets the text back unchanged.
     */
    public final String lookupTranslation(String text, String fromLanguage, String toLanguage) {
        String fromKey = normalizeLanguageKey(fromLanguage);
        String toKey = normalizeLanguageKey(toLanguage);
        String key = fromKey + ">" + toKey + "|" + normalizeText(text);
        if (fixedTranslations.containsKey(key)) {
            return (String) fixedTranslations.get(key);
        }
        if (toKey.equals("english")) {
            return translateWords(text, fromKey, "english");
        }
        if (toKey.equals("chinese")) {
            return translateWords(text, fromKey, "chinese");
        }
        return fromKey.equals("english") ? translateWords(text, "english", toKey) : text;
    }

    /**
     * Touches Android views, so callers must be on the main thread. It returns without effect
     * while shutting down or when no banner exists.
     */
    public final void showDownloadProgress(ModelSpec model, int progress, String title) {
        TranslationProgressUpdater app = errorHandler;
        if (shuttingDown || app == null || app.activity.downloadBanner == null) return;

        MainActivity a = app.activity;
        // Raises the banner generation that onDownloadChanged later hands to its delayed
        // ViewHideRunnable. A progress update also clears the paused model so the banner no longer
        // offers resume.
        a.downloadBannerGeneration++;
        a.pausedModel = null;
        a.downloadBannerNote = "";
        a.downloadProgressBar.setIndeterminate(false);
        a.downloadBannerIndicator.setVisibility(View.VISIBLE);

        String name = Localizer.translate(a.getSelectedLanguage(), a.settings.getInterfaceLanguage());
        a.downloadBannerTitle.setText(a.localize("Preparing offline translation") + "  \u00b7  " + name);

        // Clamps progress into 0..100, so 130 shows as 100% and -5 as 0%.
        int pct = Math.max(0, Math.min(100, progress));
        StringBuilder detail = new StringBuilder();
        StringFormatter.appendLocalized(a, title, detail, "  \u00b7  ");
        a.downloadBannerDetail.setText(detail.append(pct).append("%  \u00b7  ").append(a.localize(a.getDownloadHint())).toString());
        a.downloadProgressBar.setProgress(pct);
        a.downloadBanner.setContentDescription(a.downloadBannerDetail.getText());
        a.downloadBanner.setVisibility(View.VISIBLE);

        TextView modelName = (TextView) a.modelStatusViews.get(model.id);
        Button action = (Button) a.pendingAnswers.get(model.id);
        // The banner is already updated; per-model rows are skipped when this model has no row on
        // screen.
        if (modelName == null || action == null) return;

        StringBuilder status = new StringBuilder();
        StringFormatter.appendLocalized(a, "Downloading", status, " ");
        modelName.setText(status.append(pct).append("%  \u00b7  ").append(model.displayName()).toString());
        modelName.setTextColor(a.downloadingColor);
        a.updateDownloadState((TextView) a.modelBadgeViews.get(model.id), false, true, false);
        action.setText(a.localize("Pause download"));
        action.setEnabled(true);

        // Every other model's button shows "Waiting" and is disabled, matching the
        // one-download-at-a-time queue.
        for (Map.Entry e : (Set<Map.Entry>) a.pendingAnswers.entrySet()) {
            if (((String) e.getKey()).equals(model.id)) continue;

            Button btn = (Button) e.getValue();
            btn.setText(a.localize("Waiting"));
            btn.setEnabled(false);
        }
    }

    /**
     * Sets paused first so enqueueModel rejects new work, then empties the queue. With a transfer
     * running, it raises the manager's paused flag and disconnects the connection to break out of
     * the blocking read. Returns whether a transfer was running.
     */
    public final boolean cancelAll() {
        paused = true;
        synchronized (downloadLock) {
            pendingDownloads.clear();
        }
        ModelManager mm = catalogManager;
        if (!mm.downloading.get()) {
            return false;
        }
        mm.paused.set(true);
        HttpURLConnection c = mm.connection;
        if (c != null) {
            c.disconnect();
        }
        return true;
    }

    /**
     * A model left on the banner by a pause or a failed download can be resumed while no other
     * download runs.
     */
    public final boolean canResumeDownload() {
        TranslationProgressUpdater app = errorHandler;
        if (shuttingDown || app == null || app.activity.pausedModel == null) return false;
        // activeDownload is read under downloadLock because onDownloadChanged clears it from
        // another thread.
        synchronized (downloadLock) {
            return activeDownload == null;
        }
    }

    /**
     * Clears the paused flag and the model's cooldown, then queues the model again; its
     * .download file lets the transfer continue where it stopped.
     */
    public final void resumeDownload() {
        TranslationProgressUpdater app = errorHandler;
        ModelSpec model = app == null ? null : app.activity.pausedModel;
        // paused is cleared even without a model, so queueing works again after a cancel.
        paused = false;
        if (model == null) return;
        // Same monitor used by enqueueModel and onDownloadChanged for the cooldown map.
        synchronized (pauseTimes) {
            ((HashMap) pauseTimes.value).remove(model.id);
        }
        enqueueModel(model);
    }

    /**
     * Rewrites the whole map as one JSON object. A put failure is swallowed, so the saved object
     * can hold fewer entries. apply() writes asynchronously.
     */
    public final void saveEntries() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry e : (Set<Map.Entry>) personalCorrections.entrySet()) {
                json.put((String) e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
        }
        prefs.edit().putString("entries", json.toString()).apply();
    }

    /**
     * Scans every key in the premium health preferences for the prefix "success_<normalized
     * premium mode>|" with a positive stored value. One such key is enough for isTierAvailable to
     * offer premium.
     */
    public final boolean hasPremiumSuccess() {
        String prefix = "success_" + CommunicatorUtils.normalizeTranslationMode("premium") + "|";
        SharedPreferences memory = premiumStore.prefs;
        for (String key : memory.getAll().keySet()) {
            if (key.startsWith(prefix) && memory.getLong(key, 0L) > 0L) return true;
        }
        return false;
    }

    /**
     * Runs only when on-device translation and the fallback are enabled and no language is already
     * being prepared. Then it warms up English, Chinese and the configured counterpart in that
     * order, dropping duplicates and languages the offline downloader does not recognize.
     */
    public final void prepareLanguages() {
        if (!configStore.isOnDeviceTranslationEnabled()) return;
        if (!configStore.isMlKitFallbackEnabled() || hasActiveDownloads()) return;

        ArrayList priority = new ArrayList();
        addLanguageIfInstalled("English", priority);
        addLanguageIfInstalled("Chinese", priority);
        addLanguageIfInstalled(configStore.getTranslationLanguage(), priority);

        // The queue is rebuilt under queueLock, while the warm-up calls run after the lock is
        // released.
        synchronized (queueLock) {
            queuedItems.clear();
            for (String lang : (ArrayList<String>) priority) {
                queuedItems.put(normalizeLanguageKey(lang), new PendingEntry(lang, false, false, "", false));
            }
            hasPendingQueue = !queuedItems.isEmpty();
        }

        for (String lang : (ArrayList<String>) priority) {
            offlineDownloader.handleWarmUpLanguage(lang);
        }
    }

    /**
     * Single-language form of prepareLanguages that skips the active-download check and the queue
     * bookkeeping.
     */
    public final void scheduleLanguageDownload(String source) {
        if (!configStore.isOnDeviceTranslationEnabled()) return;
        if (!configStore.isMlKitFallbackEnabled()) return;
        offlineDownloader.handleWarmUpLanguage(source);
    }

    /**
     * Despite its name, this checks only that the offline downloader recognizes the language, not
     * that a model is installed. Blank names and case-insensitive duplicates are skipped.
     */
    public final void addLanguageIfInstalled(String language, ArrayList priority) {
        String clean = language == null ? "" : language.trim();
        if (clean.isEmpty() || offlineDownloader.normalizeLanguage(clean) == null)
            return;
        for (String existing : (ArrayList<String>) priority)
            if (existing.equalsIgnoreCase(clean)) return;
        priority.add(clean);
    }

    /**
     * Refuses a model when shutting down, paused, null, already installed, cooling down, already
     * active or already queued. Only the call that finds nothing active posts the runner; later
     * models wait in pendingDownloads until onDownloadChanged posts the next step.
     */
    public final void enqueueModel(ModelSpec model) {
        if (shuttingDown || paused) return;
        if (model == null || catalogManager.isInstalled(model)) return;

        CallbackTask cooldowns = pauseTimes;
        String id = model.id;
        // elapsedRealtime counts from boot including deep sleep and ignores wall-clock changes, so
        // a changed device clock cannot shorten a cooldown.
        long now = SystemClock.elapsedRealtime();
        synchronized (cooldowns) {
            Long pausedUntil = (Long) ((HashMap) cooldowns.value).get(id);
            if (pausedUntil != null) {
                // A recently failed download waits until its cooldown has passed.
                if (now < pausedUntil) return;
                ((HashMap) cooldowns.value).remove(id);
            }
        }

        int queued;
        synchronized (downloadLock) {
            if (activeDownload != null && activeDownload.id.equals(model.id)) return;
            if (pendingDownloads.containsKey(model.id)) return;

            pendingDownloads.put(model.id, model);
            // Decided under downloadLock together with the put, so two threads cannot both post
            // the runner for one idle period.
            queued = activeDownload == null ? 1 : 0;
        }

        if (queued == 1) mainHandler.post(new OfflineTranslationRunnable(this, 0));
    }

    /**
     * On a metered network nothing is queued unless downloads over mobile data are allowed. The
     * route models for the pair then go through enqueueModel one by one.
     */
    public final void enqueueModelsFor(String primaryId, String fallbackId) {
        if (paused) return;
        boolean metered = catalogManager.isMeteredNetwork();
        if (metered && !configStore.isTranslationOverMobileData()) return;

        for (ModelSpec m : (List<ModelSpec>) ModelManager.routeModels(primaryId, fallbackId)) {
            enqueueModel(m);
        }
    }

    /**
     * A positive value marks a caller that holds an interactive waiting slot; 0 is the first
     * attempt, which holds none. The count never goes below zero even if releases outnumber
     * increments.
     */
    public final void releaseInteractive(long timeoutMs) {
        if (timeoutMs <= 0L) return;
        if (interactivePending.decrementAndGet() < 0) interactivePending.set(0);
    }

    /**
     * Results whose check c flag is false are not cached. A same-or-higher rank replaces the entry
     * and renews its timestamp, while a lower rank leaves it. A cached best (2) survives a new
     * basic (1), and a new premium (3) replaces it.
     */
    public final void cacheResult(String source, String translation, String targetLanguage, String reason, String tier) {
        androidx.fragment.app.a_2 quality = TranslationQualityChecker.checkTranslation(source, translation, "Auto", targetLanguage, false);
        if (!quality.c) return;

        synchronized (translationCache) {
            String key = cacheKey(source, targetLanguage);
            IdentityRecord existing = (IdentityRecord) translationCache.get(key);
            String normalizedTier = CommunicatorUtils.normalizeTranslationMode(tier);
            // The existing entry is ranked by its avatarUrl value; an empty slot ranks -1 so any
            // tier can fill it.
            int existingRank = existing == null ? -1 : priorityRank(existing.avatarUrl);
            int newRank = priorityRank(normalizedTier);
            if (existingRank > newRank) return;

            translationCache.put(key, new IdentityRecord(System.currentTimeMillis(), translation, reason, normalizedTier));
        }
    }

    /**
     * Re-sends the last source and translation with the current banner and progress flags. Nothing
     * is sent while both are empty.
     */
    public final void refreshNotice() {
        TranslationProgressUpdater app = errorHandler;
        if (app != null && (!lastSourceText.isEmpty() || !lastTranslation.isEmpty())) {
            app.updateTranslationProgress(lastSourceText, lastTranslation, showBanner, showProgress);
        }
    }

    /**
     * The fingerprint combines the counterpart language with the saved counterpart languages. When
     * it equals the one stored by completePlan, the plan already ran and nothing is queued.
     */
    public final void planCounterpartModels() {
        if (shuttingDown || paused || !configStore.isOnDeviceTranslationEnabled()) return;

        LinkedHashSet languages = CommunicatorUtils.loadCounterpartLanguages(appContext);
        String counterpart = canonicalLanguage(configStore.getTranslationLanguage());
        String fingerprint = CommunicatorUtils.buildCacheKey(counterpart, languages);
        String completed = appContext.getSharedPreferences("dw_config", 0)
                .getString("counterpart_model_plan_completed_v1", "");
        if (fingerprint.equals(completed)) return;

        String targetKey = CommunicatorUtils.buildCacheKey(counterpart, languages);
        ArrayList models = CommunicatorUtils.buildLanguageOptions(counterpart, languages);
        // Plan fields are replaced together under planLock so completePlan always sees one
        // consistent plan.
        synchronized (planLock) {
            planPendingKey = targetKey;
            planKey = counterpart;
            planModels.clear();
            planModels.addAll(languages);

            planPendingIds.clear();
            for (ModelSpec m : (ArrayList<ModelSpec>) models) {
                if (!catalogManager.isInstalled(m)) planPendingIds.add(m.id);
            }
        }

        // With nothing to download, the plan is recorded as complete at once, so the same
        // fingerprint is skipped next time.
        if (models.isEmpty() || planPendingIds.isEmpty()) {
            completePlan();
            return;
        }

        // On a metered network without mobile-data permission, the plan stays pending and no model
        // is queued.
        boolean metered = catalogManager.isMeteredNetwork();
        if (!metered || configStore.isTranslationOverMobileData()) {
            for (ModelSpec m : (ArrayList<ModelSpec>) models) enqueueModel(m);
        }
    }

    /**
     * Entries older than 900000 ms, which is 15 minutes, are removed on read and reported as
     * missing. An entry stored at t is served until t + 900000.
     */
    public final IdentityRecord getCachedResult(String text, String targetLanguage) {
        String key = cacheKey(text, targetLanguage);
        synchronized (translationCache) {
            IdentityRecord record = (IdentityRecord) translationCache.get(key);
            if (record != null) {
                if (System.currentTimeMillis() - record.timestamp > 900000L) {
                    translationCache.remove(key);
                    return null;
                }
                return record;
            }
            return null;
        }
    }

    /**
     * For example, a runtime failure on attempt 1 maps to 2 (reload runtime) and on attempt 2 to
     * 3. A network failure always maps to 4. An unclassified failure maps to 1 on attempt 1, 2 on
     * attempt 2 and 3 from attempt 3. Attempts below 1 count as 1.
     */
    public final void queueRepair(int attempt, String mode, String sourceLanguage, String targetLanguage, String error) {
        int attemptNumber = Math.max(1, attempt);
        String failureType = EngineHealthStore.classifyFailure(error);
        // 1 = no repair, 2 = reload runtime, 3 = verify installation, 4 = revalidate download
        int repairLevel;
        if ("quality".equals(failureType) || "generation".equals(failureType) || "compatibility".equals(failureType)) {
            repairLevel = 1;
        } else if ("network".equals(failureType)) {
            repairLevel = 4;
        } else if ("runtime".equals(failureType) || "memory".equals(failureType)) {
            repairLevel = attemptNumber >= 2 ? 3 : 2;
        } else {
            repairLevel = attemptNumber >= 3 ? 3 : attemptNumber >= 2 ? 2 : 1;
        }

        if (repairLevel == 1 || shuttingDown) return;
        String retryKey = CommunicatorUtils.normalizeTranslationMode(mode) + "|"
                + normalizeLanguageKey(sourceLanguage) + ">"
                + normalizeLanguageKey(targetLanguage);
        synchronized (retryLock) {
            // add returns false for a key already present, so only one repair per mode and
            // language pair is in flight at a time.
            if (!retryKeys.add(retryKey)) return;
        }
        String repairAction;
        if (repairLevel == 2) repairAction = "RELOAD_RUNTIME";
        else if (repairLevel == 3) repairAction = "VERIFY_INSTALLATION";
        else repairAction = "REVALIDATE_DOWNLOAD";
        // The repair is logged before it is submitted.
        usageLogger.logTranslation(0L, mode, sourceLanguage, targetLanguage, "repair", repairAction.toLowerCase(Locale.US));
        runTranslation(retryKey, mode, sourceLanguage, targetLanguage, repairLevel, 0);
    }

    public final void addFixedTranslation(String sourceLanguage, String targetLanguage, String sourceText, String targetText) {
        String key = normalizeLanguageKey(sourceLanguage) + ">" + normalizeLanguageKey(targetLanguage) + "|" + normalizeText(sourceText);
        fixedTranslations.put(key, targetText);
    }

    /**
     * A null session or blank email gives "local". Switching accounts clears lastModelKey so the
     * next startSettingsSync fetches again, and changes the prefix that personal-correction
     * lookups use.
     */
    public final void applySettings(Session settings) {
        String normalized = settings == null ? "" : AccountStore.normalizeKey(settings.email);
        normalized = normalized.isEmpty() ? "local" : normalized;
        if (!normalized.equals(currentModelKey)) lastModelKey = "";
        currentSettings = settings;
        currentModelKey = normalized;
    }

    public final void addWordTranslation(String sourceLanguage, String targetLanguage, String sourceText, String targetText) {
        String key = normalizeLanguageKey(sourceLanguage) + ">" + normalizeLanguageKey(targetLanguage) + "|" + normalizeText(sourceText);
        wordTranslations.put(key, targetText);
    }

    /**
     * Repairs run on the executor of their own tier, so a repair waits behind that tier's current
     * translation. An executor that refuses the task throws a RuntimeException, and the retry key
     * is removed so a later failure can queue the repair again.
     */
    public final void runTranslation(String key, String mode, String sourceLanguage, String targetLanguage, int repairLevel, int attempt) {
        if (shuttingDown) {
            removeRetryKey(key);
            return;
        }
        try {
            String normalized = CommunicatorUtils.normalizeTranslationMode(mode);
            ExecutorService executor;
            if ("best".equals(normalized)) executor = bestExecutor;
            else if ("premium".equals(normalized)) executor = premiumExecutor;
            else executor = fallbackExecutor;
            executor.execute(new EngineRepairTask(this, key, mode, sourceLanguage, targetLanguage, repairLevel, attempt, 0));
        } catch (RuntimeException exception) {
            removeRetryKey(key);
        }
    }

    /**
     * Starts a sync only when signed in, connected, with a non-empty account key that differs from
     * the last synced one, and no sync already running. prefetchRunning is set before submission
     * so a second call in the meantime does nothing.
     */
    public final void startSettingsSync() {
        Session settings = currentSettings;
        if (settings != null && settings.signedIn && catalogSource.isConnected()) {
            String key = AccountStore.normalizeKey(settings.email);
            if (!key.isEmpty() && !prefetchRunning && !key.equals(lastModelKey)) {
                prefetchRunning = true;
                translateExecutor.execute(new TaggedTask(this, settings, key, 25));
            }
        }
    }

    /**
     * Everything the downloader is preparing is copied and cleared inside its lock. Callback
     * removal, progress notices and the false results to waiting listeners then run on those
     * copies after the lock is released.
     */
    public final void pauseLanguageDownloads() {
        clearQueue();
        TranslationManager manager = offlineDownloader;
        ArrayList callbacks = new ArrayList();
        ArrayList languages;
        ArrayList retryTasks;
        ArrayList timeoutTasks;
        synchronized (manager.preparingLanguages) {
            languages = new ArrayList(manager.preparingLanguages);
            retryTasks = new ArrayList(manager.pendingCallbacks.values());
            timeoutTasks = new ArrayList(manager.timeoutCallbacks.values());
            for (List waiting : manager.waitingListeners.values()) {
                callbacks.addAll(waiting);
            }
            for (String language : (ArrayList<String>) languages) {
                HashMap counts = manager.attemptCounts;
                // Each cancelled language's attempt count grows by one, so a language at 2 moves
                // to 3 and an absent one starts at 1.
                counts.put(language, ((Integer) counts.getOrDefault(language, 0)).intValue() + 1);
            }
            manager.preparingLanguages.clear();
            manager.pendingCallbacks.clear();
            manager.timeoutCallbacks.clear();
            manager.waitingListeners.clear();
        }
        for (Runnable task : (ArrayList<Runnable>) retryTasks) {
            manager.mainHandler.removeCallbacks(task);
        }
        for (Runnable task : (ArrayList<Runnable>) timeoutTasks) {
            manager.mainHandler.removeCallbacks(task);
        }
        for (String language : (ArrayList<String>) languages) {
            manager.notifyProgress(language, "Translation setup paused. Tap retry when the connection is ready.", false, false);
        }
        for (BooleanCallback callback : (ArrayList<BooleanCallback>) callbacks) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * The cached entry for the whole text is dropped first, so this always translates afresh.
     * Single-chunk text goes straight to translateInternal with cacheWrite true, the configured
     * engine mode and no deadline. unavailableMessage lands in translateInternal's fallbackReason
     * slot.
     */
    public final void translateText(String text, String displayedSourceLanguage, String targetLanguage, String unavailableMessage, boolean preserveStructure, TextResultListener listener) {
        evictCachedResult(text, targetLanguage);
        ArrayList segments = splitIntoChunks(text, 24, 52, 96, 41);
        if (segments.size() <= 1) {
            translateInternal(text, guessLanguage(text, displayedSourceLanguage), targetLanguage, unavailableMessage, true, null, false, null, preserveStructure, listener);
            return;
        }

        // The trimmed original travels in listFooterSuffix so the final step can check the joined
        // result against the whole message. preserveStructure lands in
        // selectedRemoteFallbackPrefix.
        translateSegments(segments, 0, displayedSourceLanguage, targetLanguage, unavailableMessage, new StringBuilder(), false, "", text == null ? "" : text.trim(), preserveStructure, false, "", false, listener);
    }

    /**
     * Recursive walker: each step handles sourceSegments[index] and appends its result to
     * continuationHint, and index past the end runs the final assembly.
     */
    public final void translateSegments(ArrayList sourceSegments, int index, String displayedSourceLanguage, String targetLanguage, String fallbackReason, StringBuilder continuationHint, boolean reviewedByFallback, String listHeaderPrefix, String listFooterSuffix, boolean selectedRemoteFallbackPrefix, boolean forcedRetry, String targetScript, boolean wholeMessageTranslation, TextResultListener listener) {
        if (index >= sourceSegments.size()) {
            // listFooterSuffix holds the whole original text here, so the joined translation is
            // repaired and checked against the full message rather than the last segment.
            String joined = continuationHint.toString();
            String merged = TranslationQualityChecker.repairTranslation(listFooterSuffix, joined);
            androidx.fragment.app.a_2 checked = TranslationQualityChecker.checkTranslation(listFooterSuffix, merged, displayedSourceLanguage, targetLanguage, true);
            // A failed check discards every segment result and returns empty text with the
            // rejection reason, and the rejection is logged as a structured-guard fallback.
            if (!checked.c) {
                String rejection = checked.f();
                usageLogger.logTranslation(0L, "structured_guard", displayedSourceLanguage, targetLanguage, "fallback", rejection);
                listener.onTextReady("", "Structured translation rejected: " + checked.f(), reviewedByFallback);
                return;
            }

            String notice;
            // Without a forced retry and when e() is false, the original notice is kept and
            // nothing is cached. Otherwise the full result is cached under the whole text, tier
            // best for whole-message translation and automatic otherwise, and a review notice is
            // built.
            if (!forcedRetry && !checked.e()) {
                notice = listHeaderPrefix;
            } else {
                String reason = targetScript.isEmpty() ? checked.f() : targetScript;
                cacheResult(listFooterSuffix, (String) checked.d, targetLanguage, reason, wholeMessageTranslation ? "best" : "automatic");
                String mode = CommunicatorUtils.translationTierOf(listHeaderPrefix);
                // The review label is best only when the notice's tier is automatic and the
                // translation covered the whole message; otherwise the notice's own tier is used.
                notice = CommunicatorUtils.pickTranslationSetting(listHeaderPrefix, describeReview(checked, !"automatic".equals(mode) || !wholeMessageTranslation ? mode : "best"));
            }
            listener.onTextReady((String) checked.d, notice, reviewedByFallback);
            return;
        }

        String rawSegal = (String) sourceSegments.get(index);
        String segment = rawSegal == null ? "" : rawSegal.trim();
        if (!segment.isEmpty()) {
            String[] lines = segment.replace("\r\n", "\n").replace('\r', '\n').split("\\n");
            // Matches lines such as "1. AB-123" or "2) #X9": a number of up to three digits, a
            // separator (ASCII or full-width), an optional '#', one code-like word and optional
            // end punctuation.
            Pattern separator = Pattern.compile("^\\s*\\d{1,3}\\s*[.)\\uFF09:\\uFF1A\\u3001]\\s*#?\\s*[A-Za-z0-9._/-]+\\s*[.!?]?\\s*$");
            int listItems = 0;
            boolean allListItems = true;
            for (String line : lines) {
                // Blank lines are skipped, and the first line that does not match ends the scan.
                if (line.trim().isEmpty()) continue;
                if (separator.matcher(line).matches()) listItems++;
                else {
                    allListItems = false;
                    break;
                }
            }
            // Numbered code lists are kept as they are and the next segment follows shortly after.
            if (allListItems && listItems >= 2) {
                appendLine(rawSegal, continuationHint);
                mainHandler.postDelayed(new PendingSendTask(this, sourceSegments, index, displayedSourceLanguage, targetLanguage, fallbackReason, continuationHint, reviewedByFallback, false, listHeaderPrefix, "", listFooterSuffix, selectedRemoteFallbackPrefix, forcedRetry, targetScript, wholeMessageTranslation, listener), 25L);
                return;
            }
        }

        String resolvedLang = guessLanguage(rawSegal, displayedSourceLanguage);
        // The segment's cache entry is dropped as well, so each segment is translated afresh.
        evictCachedResult(rawSegal, targetLanguage);
        // A segment whose language is still undetermined but already written in the target's
        // script is copied as is, and the walk continues synchronously with the next index.
        if ("Auto".equalsIgnoreCase(resolvedLang) && TranslationQualityChecker.hasTargetScript("", rawSegal, targetLanguage)) {
            appendLine(rawSegal, continuationHint);
            translateSegments(sourceSegments, index + 1, displayedSourceLanguage, targetLanguage, fallbackReason, continuationHint, reviewedByFallback, listHeaderPrefix, listFooterSuffix, selectedRemoteFallbackPrefix, forcedRetry, targetScript, wholeMessageTranslation, listener);
            return;
        }

        // Whole-message translation forces the best tier and allows retries. Otherwise the
        // configured mode is used.
        String forcedTier = wholeMessageTranslation ? "best" : null;
        SearchResultCallback segmentListener = new SearchResultCallback(this, rawSegal, targetLanguage, listener, reviewedByFallback, continuationHint, targetScript, sourceSegments, index, displayedSourceLanguage, fallbackReason, listHeaderPrefix, listFooterSuffix, selectedRemoteFallbackPrefix, wholeMessageTranslation, forcedRetry);
        translateInternal(rawSegal, resolvedLang, targetLanguage, fallbackReason, true, forcedTier, wholeMessageTranslation, null, selectedRemoteFallbackPrefix, segmentListener);
    }

    /**
     * Parameter names do not match their roles: unavailableMessage carries the requested tier
     * (null means the configured mode), and retryAllowed and preserveStructure feed the premium
     * and best gates. Local answers come first: phrase table, personal correction, same-language
     * check. Only then are tiers chosen.
     */
    public final void translateInternal(String text, String displayedSourceLanguage, String targetLanguage, String fallbackReason, boolean cacheWrite, String unavailableMessage, boolean retryAllowed, DeadlineTimer deadline, boolean preserveStructure, TextResultListener listener) {
        String clean = text == null ? "" : text.trim();
        if (clean.isEmpty()) {
            listener.onTextReady("", "Nothing to translate.", false);
            return;
        }

        String displayedSource = displayedSourceLanguage == null || displayedSourceLanguage.trim().isEmpty()
                ? "Auto" : displayedSourceLanguage;
        // With an auto target, text containing any code point in the listed ranges goes to English
        // and everything else to Chinese. "你好" is sent to English and "hello" to Chinese.
        String target = normalizeLanguageKey(targetLanguage).equals("auto")
                ? (containsScript(13312, clean, 40959) || containsScript(2304, clean, 3455)
                || containsScript(12352, clean, 12543) || containsScript(4352, clean, 4607)
                || containsScript(12592, clean, 12687) || containsScript(44032, clean, 55215)
                || containsScript(1024, clean, 1327))
                ? "English" : "Chinese"
                : canonicalLanguage(targetLanguage);
        // Compares the caller's stated source with the target before any detection, and returns
        // the text unchanged when they match.
        if (!"auto".equals(normalizeLanguageKey(displayedSource)) && normalizeLanguageKey(displayedSource).equals(normalizeLanguageKey(target))) {
            listener.onTextReady(clean, "Same language.", false);
            return;
        }

        String resolvedSource = detectSourceLanguage(clean, displayedSource);
        String approved = null;
        // With an auto source, every supported language is tried as the phrase source and the
        // first hit, in array order, is taken. The detected source is only the fallback key.
        if ("auto".equals(normalizeLanguageKey(displayedSource))) {
            for (String candidate : supportedLanguages) {
                if ("Auto".equals(candidate)) continue;
                String attempt = (String) fixedTranslations.get(normalizeLanguageKey(candidate) + ">" + normalizeLanguageKey(target) + "|" + normalizeText(clean));
                if (attempt != null && !attempt.isEmpty()) {
                    approved = attempt;
                    break;
                }
            }
        }
        if (approved == null) {
            approved = (String) fixedTranslations.getOrDefault(normalizeLanguageKey(resolvedSource) + ">" + normalizeLanguageKey(target) + "|" + normalizeText(clean), "");
        }
        // Even a table hit must pass the quality check before it is returned.
        if (!approved.isEmpty() && isConfidentMatch(clean, approved, target)) {
            listener.onTextReady(approved, "Approved DW terminology.", false);
            return;
        }

        String correction = getPersonalCorrection(clean, displayedSource, target);
        if (!correction.isEmpty()) {
            listener.onTextReady(correction, "Verified personal correction.", false);
            return;
        }

        // Catches a detected source that equals the target, which the earlier check misses when
        // the stated source was auto.
        if (normalizeLanguageKey(resolvedSource).equals(normalizeLanguageKey(target))) {
            listener.onTextReady(clean, StringFormatter.concatParts("Already in ", target, "."), false);
            return;
        }

        String normalizedText = TextNormalizer.normalizeText(clean, resolvedSource);
        String structured = normalizedText == null ? "" : normalizedText.trim();
        // For Chinese duty sentences listing several roles, the roles are joined with "、", "及" and
        // "与" become "和", and a timing that ends in "前" or "后" gets "在" in front. Then roles, "应",
        // the timing, "各" and the task are rebuilt into one sentence, with the note and "。" added
        // by appendWithSuffix.
        if (!structured.isEmpty() && "Chinese".equalsIgnoreCase(resolvedSource)) {
            Matcher duty = SchedulePatterns.recurringTaskPattern.matcher(structured);
            if (duty.matches()) {
                String roles = duty.group(1).trim();
                if (SchedulePatterns.separatorPattern.matcher(roles).find()) {
                    String timing = duty.group(2).trim();
                    String task = duty.group(3).trim();
                    String note = duty.group(4) == null ? "" : duty.group(4).trim();
                    roles = roles.replaceAll("\\s*[，,]\\s*", "、").replace("及", "和").replace("与", "和").replaceAll("、+", "、");
                    if (timing.endsWith("前") || timing.endsWith("后")) timing = "在" + timing;
                    structured = StringFormatter.appendWithSuffix(new StringBuilder(roles).append("应").append(timing).append("各")
                            .append(task), note, "。");
                }
            }
        }
        // Any change from the normalizer or the rewrite above is logged, so pre-translation edits
        // can be told apart in usage logs.
        if (!structured.equals(clean)) {
            usageLogger.logTranslation(0L, "grammar_cleanup", resolvedSource, target, "success", "safe_pretranslation_normalization");
        }
        BackendClient settings = configStore;
        boolean onDeviceReady = settings.isOnDeviceTranslationEnabled();
        String requestedTier = unavailableMessage == null ? settings.getTranslationEngineMode() : unavailableMessage;
        boolean automatic = "automatic".equals(requestedTier);
        // Route models for the pair are queued for download on every request unless the basic tier
        // was asked for. enqueueModel drops the ones already installed or queued.
        if (onDeviceReady && !"basic".equals(requestedTier)) enqueueModelsFor(resolvedSource, target);

        boolean premiumRunnable;
        if (onDeviceReady && onDeviceEngine.canTranslate(resolvedSource, target)) {
            if (automatic) {
                ModelSettings device = deviceInfo;
                ActivityManager activityManager = (ActivityManager) device.context.getSystemService("activity");
                if (!device.isInt4Installed() || !device.isPremiumSupported() || activityManager == null || activityManager.isLowRamDevice()) {
                    premiumRunnable = false;
                } else {
                    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memory);
                    // Automatic mode only picks premium on devices with plenty of free memory.
                    premiumRunnable = !memory.lowMemory && memory.totalMem >= 10000000000L && memory.availMem >= 3000000000L;
                }
            } else {
                premiumRunnable = true;
            }
        } else {
            premiumRunnable = false;
        }
        boolean fixedDeadline = deadline == null;
        // The step count of the offline route feeds the deadline case below, where only a
        // single-step route qualifies.
        int pivotSteps = offlineRouter.countSteps(resolvedSource, target, fixedDeadline);
        final boolean offlineExactlyReady = offlineRouter.isReady(resolvedSource, target);
        boolean routeModelsInstalled = onDeviceReady && offlineRouter.hasInstalledRouteModels(resolvedSource, target);
        boolean bestRunnable;
        // Without a deadline, Best needs hasInstalledRouteModels to be true and either cacheWrite or an
        // exactly ready route. With a deadline, it also needs a single-step route and time left.
        if (fixedDeadline) bestRunnable = routeModelsInstalled && (cacheWrite || offlineExactlyReady);
        else {
            long remainingMs = deadline.remainingMs();
            bestRunnable = routeModelsInstalled && pivotSteps == 1 && remainingMs > 0L;
        }
        String translationPreparation = resolveLanguage(structured, displayedSource);
        boolean fallbackAvailable;
        // The basic tier needs on-device translation and the fallback both enabled, a target the
        // offline downloader recognizes, and a source that is either recognized or still "Auto"
        // after resolveLanguage.
        if (onDeviceReady && settings.isMlKitFallbackEnabled()) {
            boolean autoSource = "Auto".equalsIgnoreCase(translationPreparation);
            TranslationManager manager = offlineDownloader;
            fallbackAvailable = (autoSource || manager.normalizeLanguage(translationPreparation) != null)
                    && manager.normalizeLanguage(target) != null;
        } else {
            fallbackAvailable = false;
        }

        EngineHealthStore health = premiumStore;
        boolean premiumCoolingDown = health.isCoolingDown("premium", resolvedSource, target);
        boolean premiumAllowed = retryAllowed || preserveStructure || premiumCoolingDown;
        boolean bestCoolingDown = health.isCoolingDown("best", resolvedSource, target);
        boolean premiumAvailable = premiumRunnable && premiumAllowed;
        boolean bestAvailable = bestRunnable && (retryAllowed || preserveStructure || bestCoolingDown);

        // Order is premium, best, basic. Premium also needs the automatic or premium mode and
        // cacheWrite. With mode best, cacheWrite true, and best and basic both available, the list
        // is [best, basic].
        ArrayList tiers = new ArrayList(3);
        String normalizedTier = CommunicatorUtils.normalizeTranslationMode(requestedTier);
        if (("automatic".equals(normalizedTier) || "premium".equals(normalizedTier)) && cacheWrite && premiumAvailable) {
            tiers.add("premium");
        }
        if (!"basic".equals(normalizedTier) && bestAvailable) tiers.add("best");

        if (fallbackAvailable) tiers.add("basic");

        // An empty list, whether the wrapped list or EMPTY_LIST, sends runNextTier straight to
        // translateOnDevice.
        List sortedTiers = Collections.unmodifiableList(tiers);
        if (sortedTiers.isEmpty()) {
            sortedTiers = Collections.EMPTY_LIST;
        }

        String warning = "The matching phone translation model is not ready yet.";

        // The rewritten text is sent, not the raw input. retryAllowed fills runNextTier's
        // cacheWrite slot and preserveStructure fills its retryAllowed slot.
        runNextTier(sortedTiers, 0, structured, displayedSource, resolvedSource, target, fallbackReason, warning, deadline, retryAllowed, preserveStructure, listener);
    }

    public final void clearQueue() {
        synchronized (queueLock) {
            hasPendingQueue = false;
            queuedItems.clear();
        }
    }

    /**
     * A 4.5 s timer on the main thread shares the timedOut flag with the wrapping listener, so the
     * caller hears either the timeout or the result. cacheWrite false keeps premium out of the
     * tier list, and a deadline limits best to single-step routes.
     */
    public final void translateWithTimeout(String text, String displayedSourceLanguage, String targetLanguage, String fallbackReason, String unavailableMessage, boolean cacheWrite, TranslationResultListener listener) {
        DeadlineTimer deadline = new DeadlineTimer();
        AtomicBoolean timedOut = new AtomicBoolean(false);
        MultiActionTask timeout = new MultiActionTask(timedOut, listener, 6);
        mainHandler.postDelayed(timeout, 4500L);
        TextResultListener safeListener = new TranslationCallback(this, timedOut, timeout, listener, 6);
        // The caller's cacheWrite argument lands in translateInternal's retryAllowed slot.
        translateInternal(text, displayedSourceLanguage, targetLanguage, fallbackReason, false, unavailableMessage, cacheWrite, deadline, false, safeListener);
    }

    /**
     * Returns without effect when no plan is pending or while any pending model that still
     * resolves is not installed. Ids that no longer resolve to a model do not block completion.
     */
    public final void completePlan() {
        HashSet installedLanguages;
        String targetKey;
        synchronized (planLock) {
            if (planPendingKey.isEmpty()) return;

            for (String modelId : (HashSet<String>) planPendingIds) {
                ModelSpec m = ModelManager.findModel(modelId);
                if (m != null && !catalogManager.isInstalled(m)) return;
            }

            targetKey = planKey;
            installedLanguages = new HashSet(planModels);
            planPendingKey = "";
            planKey = "";
            planModels.clear();
            planPendingIds.clear();
        }
        // Saves a fingerprint built the same way as in planCounterpartModels from the plan's
        // language and its languages, so the next call sees the plan as done. The write happens
        // after planLock is released.
        appContext.getSharedPreferences("dw_config", 0).edit()
                .putString("counterpart_model_plan_completed_v1",
                        CommunicatorUtils.buildCacheKey(targetKey, installedLanguages)).apply();
    }

    /**
     * Last stop of the tier chain. It runs on translateExecutor, behind any settings sync queued
     * there.
     */
    public final void translateOnDevice(String text, String resolvedSourceLanguage, String targetLanguage, String fallbackReason, String unavailableMessage, DeadlineTimer deadline, TextResultListener listener) {
        TranslateTask task = new TranslateTask(this, deadline, listener, text, resolvedSourceLanguage, targetLanguage, fallbackReason, unavailableMessage);
        translateExecutor.execute(task);
    }

    /**
     * priority is the time the request first queued, in ms, or 0 on its first attempt. Busy-slot
     * handling depends on preserveStructure, which marks an interactive request, and on whether a
     * deadline makes it real-time.
     */
    public final void runBestTranslation(String text, String sourceLanguage, String targetLanguage, String unavailableMessage, DeadlineTimer deadline, boolean preserveStructure, long priority, TextResultListener listener, FallbackCallback next) {
        boolean realTime = deadline != null;
        if (shuttingDown) {
            releaseInteractive(priority);
            next.accept("Best translation is unavailable while the app is closing.");
            return;
        }
        if (realTime && deadline.remainingMs() <= 0L) {
            releaseInteractive(priority);
            next.accept("Live translation timed out before Best could start.");
            return;
        }
        // While any interactive request is waiting, background Best work gives way immediately
        // instead of competing for the slot.
        if (!preserveStructure && interactivePending.get() > 0) {
            usageLogger.logTranslation(0L, "best", sourceLanguage, targetLanguage, "skipped", "interactive_priority");
            next.accept("Best translation yielded to a selected message.");
            return;
        }
        if (realTime && liveRunning.get()) {
            usageLogger.logTranslation(0L, "best", sourceLanguage, targetLanguage, "skipped", "live_runtime_busy");
            next.accept("Best translation is finishing an earlier sentence.");
            return;
        }
        if (!bestSlot.compareAndSet(0, 1)) {
            // Interactive requests wait briefly for the engine; others give up at once.
            long queueStartedAt = System.currentTimeMillis();
            // For example, a first attempt gets queuedAt = now and queuedFor = 0, so it is retried
            // every 50 ms. A retry reaching queuedFor 20000 or more gives up with
            // interactive_queue_timeout.
            long queuedAt = priority > 0L ? priority : queueStartedAt;
            long queuedFor = queueStartedAt - queuedAt;
            if (!preserveStructure || realTime || queuedFor < 0L || queuedFor >= 20000L) {
                releaseInteractive(priority);
                usageLogger.logTranslation(0L, "best", sourceLanguage, targetLanguage, "skipped", realTime ? "live_queue_busy" : preserveStructure ? "interactive_queue_timeout" : "engine_busy");
                next.accept("Best translation is preparing another sentence.");
                return;
            }

            final long retryQueuedAt = queuedAt;
            // Only the first deferral counts as a waiting interactive request; retries carry a
            // positive priority and are already counted.
            if (priority <= 0L) interactivePending.incrementAndGet();
            try {
                scheduler.schedule(new DeferredSaveTask(this, text, sourceLanguage, targetLanguage, unavailableMessage, deadline, retryQueuedAt, listener, next), 50L, TimeUnit.MILLISECONDS);
            } catch (RuntimeException exception) {
                releaseInteractive(retryQueuedAt);
                next.accept("Best translation is unavailable while the app is closing.");
            }
            return;
        }

        // A retry that finally wins the slot releases its waiting count here before the run
        // starts.
        releaseInteractive(priority);
        final int generation = bestCounter.incrementAndGet();
        long started = System.currentTimeMillis();
        boolean prepared = offlineRouter.isReady(sourceLanguage, targetLanguage);
        int estimatedSteps = offlineRouter.countSteps(sourceLanguage, targetLanguage, !realTime);
        long timeout;
        // Real-time runs get 4200 ms per step capped at 8000 ms: 1 step gives 4200 and 2 steps
        // give 8000. Background runs get 10000 ms per step when the route is ready, otherwise
        // 60000 ms for multi-step and 30000 ms for single-step routes.
        if (realTime) timeout = Math.min(8000L, 4200L * estimatedSteps);
        else timeout = prepared ? 10000L * estimatedSteps : estimatedSteps > 1 ? 60000L : 30000L;
        if (realTime) {
            long remaining = deadline.remainingMs();
            // The time left on the deadline also caps the limit: 1 step with 3000 ms left gives
            // 3000. A zero result gives up before starting.
            timeout = remaining <= 0L || timeout <= 0L ? 0L : Math.min(timeout, remaining);
        }
        if (timeout <= 0L) {
            releaseBestIfMatch(bestSlot, bestCounter, generation);
            next.accept("Live translation timed out before Best could start.");
            return;
        }

        AtomicBoolean timedOut = new AtomicBoolean(false);
        AtomicBoolean completed = new AtomicBoolean(false);
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // The watchdog and the task share timedOut and completed, and whichever claims its flag
        // first reports. The generation lets either one free the slot only for this run.
        ScheduledFuture watchdog = scheduler.schedule(new BestTranslationTimeout(this, timedOut, completed, generation, prepared, sourceLanguage, targetLanguage, started, next), timeout, TimeUnit.MILLISECONDS);
        try {
            bestExecutor.execute(new TranslateTask2(this, timedOut, generation, text, sourceLanguage, targetLanguage, unavailableMessage, realTime, cancelled, started, watchdog, listener, completed, prepared, next));
        } catch (RuntimeException exception) {
            // If the executor refuses the task, this path claims timedOut itself so the watchdog
            // cannot report a second time, and then frees the slot.
            if (timedOut.compareAndSet(false, true)) {
                watchdog.cancel(false);
                releaseBestIfMatch(bestSlot, bestCounter, generation);
                next.accept("Best translation is unavailable while the app is closing.");
            }
        }
    }

    /**
     * Corrections are looked up under the current account key. A missing entry comes back as "",
     * which goes through the confidence check like any other value.
     */
    public final String getPersonalCorrection(String sourceText, String displayedSourceLanguage, String targetLanguage) {
        String lookupKey = buildLookupKey(sourceText, displayedSourceLanguage, targetLanguage);
        synchronized (personalCorrections) {
            String translation = (String) personalCorrections.getOrDefault(lookupKey, "");
            if (!isConfidentMatch(sourceText, translation, targetLanguage)) return "";
            return translation;
        }
    }

    /**
     * tierIndex selects the next tier in sortedTiers. cb lets a failed tier continue the chain
     * after this index, and running past the end falls through to translateOnDevice. A deadline
     * already used up stops the chain with an empty result.
     */
    public final void runNextTier(List sortedTiers, int tierIndex, String text, String displayedSourceLanguage, String resolvedSourceLanguage, String targetLanguage, String fallbackReason, String unavailableMessage, DeadlineTimer deadline, boolean cacheWrite, boolean retryAllowed, TextResultListener listener) {
        if (deadline != null && deadline.remainingMs() <= 0L) {
            listener.onTextReady("", "Live translation reached its 4.5 second limit.", false);
            return;
        }
        if (tierIndex >= sortedTiers.size()) {
            translateOnDevice(text, displayedSourceLanguage, targetLanguage, fallbackReason, unavailableMessage, deadline, listener);
            return;
        }

        String tier = (String) sortedTiers.get(tierIndex);
        FallbackCallback cb = new FallbackCallback(this, sortedTiers, tierIndex, text, displayedSourceLanguage, resolvedSourceLanguage, targetLanguage, fallbackReason, deadline, cacheWrite, retryAllowed, listener);
        if ("premium".equals(tier)) {
            // The premium watchdog waits 90 s when cacheWrite is true and 18 s otherwise. Only one
            // premium run may be active, and a busy engine moves straight to the next tier.
            long waitMs = cacheWrite ? 90000L : 18000L;
            long started = System.currentTimeMillis();
            if (!premiumRunning.compareAndSet(false, true)) {
                usageLogger.logTranslation(0L, "premium", resolvedSourceLanguage, targetLanguage, "skipped", "busy");
                cb.accept("Premium translation is busy.");
                return;
            }

            // The new generation and the shared flags let the watchdog and the task agree on which
            // one reports, as in runBestTranslation.
            final int gen = premiumCounter.incrementAndGet();
            AtomicBoolean lock = new AtomicBoolean(false);
            AtomicBoolean finished = new AtomicBoolean(false);
            Runnable timeout = new PremiumTimeoutTask(this, lock, finished, gen, resolvedSourceLanguage, targetLanguage, started, cb);
            ScheduledFuture timer = scheduler.schedule(timeout, waitMs, TimeUnit.MILLISECONDS);
            premiumExecutor.execute(new PremiumTranslationTask(this, text, resolvedSourceLanguage, targetLanguage, fallbackReason, lock, timer, started, listener, gen, finished, cb));
        } else if ("best".equals(tier)) {
            runBestTranslation(text, resolvedSourceLanguage, targetLanguage, fallbackReason, deadline, retryAllowed, 0L, listener, cb);
        } else {
            long started = System.currentTimeMillis();
            // Settings are read again here because they may have changed since translateInternal
            // built the tier list.
            if (!configStore.isOnDeviceTranslationEnabled() || !configStore.isMlKitFallbackEnabled()) {
                translateOnDevice(text, displayedSourceLanguage, targetLanguage, fallbackReason, "No on-device fallback is enabled.", deadline, listener);
                return;
            }

            // The redacted form is what gets translated; the callback receives both the redacted
            // and the original text so it can work with the original.
            SecureStore protectedText = TextRedactor.redactForTranslation(text, resolvedSourceLanguage, targetLanguage, "", false);
            BasicTranslationCallback doneCallback = new BasicTranslationCallback(this, protectedText, text, resolvedSourceLanguage, targetLanguage, started, listener, deadline, displayedSourceLanguage, fallbackReason);
            // Basic resolves its source separately and may pass "Auto" to the downloader.
            String sourceLanguage = resolveLanguage(text, displayedSourceLanguage);
            if (deadline == null) {
                offlineDownloader.translate((String) protectedText.owner, sourceLanguage, targetLanguage, 0L, doneCallback);
                return;
            }

            long remaining = deadline.remainingMs();
            // With a deadline the call is limited to 12000 ms or the time left, whichever is
            // smaller: 5000 ms left gives 5000. Zero time left ends at the on-device fallback
            // instead.
            long timeoutMs = remaining <= 0L ? 0L : Math.min(12000L, remaining);
            if (timeoutMs <= 0L) {
                translateOnDevice(text, displayedSourceLanguage, targetLanguage, fallbackReason, "Live translation timed out before Basic could start.", deadline, listener);
                return;
            }

            offlineDownloader.translate((String) protectedText.owner, sourceLanguage, targetLanguage, Math.max(1L, Math.min(12000L, timeoutMs)), doneCallback);
        }
    }

    /**
     * The key is the account prefix, then "source>target", then the normalized text. A signed-out
     * user writing "Hello there" from Auto to Chinese gets "local|english>chinese|hello there".
     */
    public final String buildLookupKey(String text, String displayedSourceLanguage, String targetLanguage) {
        String sourceLanguage = detectSourceLanguage(text, displayedSourceLanguage);
        return currentModelKey + "|" + normalizeLanguageKey(sourceLanguage) + ">" + normalizeLanguageKey(targetLanguage) + "|" + normalizeText(text);
    }

    // Word-by-word glossary translation; used only when every word is known.
    public final String translateWords(String text, String sourceKey, String targetKey) {
        // The whole phrase is looked up first, so a table phrase beats a word-by-word result.
        String clean = text.replace('\n', ' ').trim();
        String phraseKey = sourceKey + ">" + targetKey + "|" + normalizeText(clean);
        if (fixedTranslations.containsKey(phraseKey)) {
            return (String) fixedTranslations.get(phraseKey);
        }
        String[] words = clean.split("\\s+");
        StringBuilder builder = new StringBuilder();
        boolean anyTranslated = false;
        boolean allTranslated = true;
        for (String word : words) {
            String punctuation = "";
            // Strips leading and trailing characters that are neither letters nor Han before the
            // lookup. A trailing '.', '?' or '!' is added back after the word, and other
            // punctuation such as a comma is dropped.
            String core = word.replaceAll("^[^\\p{L}\\p{IsHan}]+|[^\\p{L}\\p{IsHan}]+$", "");
            if (word.endsWith(".")) punctuation = ".";
            else if (word.endsWith("?")) punctuation = "?";
            else if (word.endsWith("!")) punctuation = "!";
            String wordKey = sourceKey + ">" + targetKey + "|" + normalizeText(core);
            String translated = (String) wordTranslations.get(wordKey);
            // An auto source tries the Chinese, Hindi and English glossaries in that order.
            if (translated == null && sourceKey.equals("auto")) {
                translated = (String) wordTranslations.get(StringFormatter.startBuilder("chinese>", targetKey, "|").append(normalizeText(core)).toString());
                if (translated == null) {
                    translated = (String) wordTranslations.get(StringFormatter.startBuilder("hindi>", targetKey, "|").append(normalizeText(core)).toString());
                }
                if (translated == null) {
                    translated = (String) wordTranslations.get(StringFormatter.startBuilder("english>", targetKey, "|").append(normalizeText(core)).toString());
                }
            }
            if (translated == null) {
                // A token that is only punctuation has an empty core and does not make the
                // sentence fail.
                if (!core.isEmpty()) allTranslated = false;
            } else {
                core = translated;
                anyTranslated = true;
            }
            if (builder.length() > 0) builder.append(' ');
            builder.append(core);
            builder.append(punctuation);
        }
        // Any unknown word returns the original text. "machine stopped." into Chinese gives "机器
        // 停止." (words stay space-separated), while "machine broke" is returned unchanged.
        return anyTranslated && allTranslated ? builder.toString() : clean;
    }

    /**
     * While an engine is running, the highest trim level is remembered instead of trimming in the
     * middle of a run. An idle engine trims at once.
     */
    public final void reportProgress(int rank) {
        if (premiumRunning.get()) pendingPremiumRank = Math.max(pendingPremiumRank, rank);
        else onDeviceEngine.onTrimMemory(rank);

        if (liveRunning.get()) pendingLiveRank = Math.max(pendingLiveRank, rank);
        else offlineRouter.trimCaches(rank);
    }

    /**
     * Automatic is always offered. Basic needs both on-device flags, and premium needs the int4
     * model, device support and a recorded premium success. Any other mode needs the configured
     * counterpart to be supported and any one model from the whole catalog installed, whatever the
     * language pair.
     */
    public final boolean isTierAvailable(String mode) {
        String normalized = CommunicatorUtils.normalizeTranslationMode(mode);
        if ("automatic".equals(normalized)) {
            return true;
        }
        BackendClient cfg = configStore;
        if ("basic".equals(normalized)) {
            return cfg.isOnDeviceTranslationEnabled() && cfg.isMlKitFallbackEnabled();
        }
        if ("premium".equals(normalized)) {
            ModelSettings device = deviceInfo;
            return device.isInt4Installed() && device.isPremiumSupported() && hasPremiumSuccess();
        }
        if (!ModelManager.supportsLanguage(cfg.getTranslationLanguage())) {
            return false;
        }
        ModelManager mm = catalogManager;
        for (Object m : ModelManager.ALL_MODELS) {
            if (mm.isInstalled((ModelSpec) m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * mode is compared as passed, without normalization. Best counts as busy from the live-run
     * flag, not from bestSlot.
     */
    public final boolean isTierBusy(String mode) {
        return "premium".equals(mode) ? premiumRunning.get() : "best".equals(mode) && liveRunning.get();
    }

    public final void finishDownload(String modelId, boolean ok) {
        List listeners;
        // Listeners are taken out under pendingLock, so each list is delivered once even if the
        // same model finishes twice.
        synchronized (pendingLock) {
            activeKeys.remove(modelId);
            listeners = (List) pendingCallbacks.remove(modelId);
        }
        if (listeners == null || listeners.isEmpty()) return;
        mainHandler.post(new BooleanDispatchRunnable(0, listeners, ok));
    }

    public final void removeRetryKey(String key) {
        synchronized (retryLock) {
            retryKeys.remove(key);
        }
    }

    /**
     * started true means the download finished and the model is ready; false means it failed or
     * was paused. Success clears the model's cooldown and the best-tier health entries. Failure
     * sets a cooldown of timeoutMillis from now, and blank ids are skipped.
     */
    public final void onDownloadChanged(ModelSpec model, boolean started, String label) {
        if (started) {
            CallbackTask cooldowns = pauseTimes;
            String id = model.id;
            synchronized (cooldowns) {
                ((HashMap) cooldowns.value).remove(id);
            }
            premiumStore.clearModelEntries("best");
        } else {
            CallbackTask cooldowns = pauseTimes;
            String id = model.id;
            long now = SystemClock.elapsedRealtime();
            synchronized (cooldowns) {
                if (!id.trim().isEmpty()) {
                    ((HashMap) cooldowns.value).put(id, now + cooldowns.timeoutMillis);
                }
            }
        }

        TranslationProgressUpdater app = errorHandler;
        if (!shuttingDown && app != null && app.activity.downloadBanner != null) {
            MainActivity a = app.activity;
            // The new generation goes to the delayed hide below, and a later banner update raises
            // it again.
            int generation = ++a.downloadBannerGeneration;
            a.downloadProgressBar.setIndeterminate(false);
            a.downloadBannerIndicator.setVisibility(View.GONE);
            a.downloadProgressBar.setProgress(started ? 100 : 0);
            a.downloadBannerTitle.setText(a.localize(started ? "Offline translation ready" : "Offline download paused"));
            a.downloadBannerDetail.setText(started ? a.localize(model.description) : a.localize(label) + " " + a.localize("Progress is saved. Tap to manage downloads."));
            a.downloadBanner.setContentDescription(a.downloadBannerTitle.getText() + ". " + a.downloadBannerDetail.getText());
            // A failed model stays on the banner so canResumeDownload and resumeDownload can
            // restart it.
            a.pausedModel = started ? null : model;
            a.downloadBanner.setVisibility(View.VISIBLE);
            Dialog dialog = a.downloadDialog;
            if (dialog != null && dialog.isShowing()) a.refreshDownloadDialog();

            if (started) {
                Conversation2 conversation = a.activeConversation;
                if (conversation != null && a.needsInlineTranslation(conversation)) {
                    String counterpart = a.getCounterpartLanguage(a.activeConversation);
                    boolean updated = false;
                    // Clear the pending note on messages that waited for this model.
                    for (ChatMessage msg : (ArrayList<ChatMessage>) a.activeConversation.messages) {
                        if (msg == null || msg.excluded) continue;
                        if (msg.body == null || msg.body.trim().isEmpty()) continue;

                        String sender = MainActivity.getSenderLabel(msg);
                        if (model == null) continue;
                        // A message counts as waiting for this model when the model lies on the
                        // route from the message's detected language to the counterpart. Such
                        // messages without a delivery error that match the counterpart get their
                        // sourceUrl cleared.
                        for (ModelSpec checked : (List<ModelSpec>) ModelManager.routeModels(detectSourceLanguage(msg.body, sender), counterpart)) {
                            if (model.id.equals(checked.id)) {
                                if (a.getDeliveryError(msg).isEmpty() && ChatUtils.matchesInviteTarget(msg, counterpart)) {
                                    msg.sourceUrl = "";
                                    updated = true;
                                }
                                break;
                            }
                        }
                    }
                    // The conversation cache is saved and the list refreshed only when at least
                    // one message changed.
                    if (updated) {
                        a.chatStore.updateConversationCache(a.groups);
                        Conversation2 refreshed = a.activeConversation;
                        a.messageList.post(new ChatActionRunnable(a, refreshed, 0));
                    }
                }
                a.downloadBanner.postDelayed(new ViewHideRunnable(a, generation, 0), 2400L);
            }
        }

        // Cleared only when it is still this model, so a report about another model cannot free
        // the queue.
        synchronized (downloadLock) {
            if (activeDownload != null && activeDownload.id.equals(model.id)) activeDownload = null;
        }

        if (started) completePlan();
        // Posts the next queue step after any result unless shutting down or paused, which keeps
        // the one-at-a-time queue moving.
        if (!shuttingDown && !paused) mainHandler.post(new OfflineTranslationRunnable(this, 0));
    }

    public final void evictCachedResult(String text, String targetLanguage) {
        synchronized (translationCache) {
            translationCache.remove(cacheKey(text, targetLanguage));
        }
    }

    /**
     * While nothing is being prepared, a leftover pending queue from prepareLanguages is cleared
     * here as a side effect.
     */
    public final boolean hasActiveDownloads() {
        TranslationManager manager = offlineDownloader;
        boolean hasActiveDownloads;
        synchronized (manager.preparingLanguages) {
            hasActiveDownloads = !manager.preparingLanguages.isEmpty();
        }
        if (!hasActiveDownloads) {
            if (hasPendingQueue) {
                clearQueue();
            }
            return false;
        }
        return hasActiveDownloads;
    }

    /**
     * Pack files are read while holding the repository lock, and the table is filled after it is
     * released. The local pendingDownloads array collects terminology entries and is unrelated to
     * the field of the same name.
     */
    public final void loadTerminology() {
        LanguagePackManager source = modelRepository;
        JSONArray pendingDownloads;
        synchronized (source) {
            pendingDownloads = new JSONArray();
            for (LanguagePack pack : (Iterable<LanguagePack>) source.installedPacks) {
                JSONArray assets = pack.manifest.optJSONArray("files");
                if (assets == null) {
                    continue;
                }
                for (int j = 0; j < assets.length(); j++) {
                    JSONObject asset = assets.optJSONObject(j);
                    if (asset == null || !"terminology".equals(asset.optString("role"))) {
                        continue;
                    }
                    // Files that resolveInside does not place inside the pack directory come back
                    // null and are skipped, as are missing files.
                    File file = LanguagePackManager.resolveInside(pack.directory, asset.optString("path"));
                    // 4194304 bytes is 4 × 1024 × 1024, so files over 4 MiB are skipped, and the
                    // read is capped at that same size.
                    if (file == null || !file.isFile() || file.length() > 4194304L) {
                        continue;
                    }
                    try {
                        // A file that is not valid JSON, or that cannot be read, is skipped
                        // without affecting the other files.
                        JSONArray entries = new JSONObject(new String(LanguagePackManager.readLimited(file, 4194304), StandardCharsets.UTF_8)).optJSONArray("entries");
                        if (entries == null) {
                            continue;
                        }
                        for (int k = 0; k < entries.length(); k++) {
                            JSONObject entry = entries.optJSONObject(k);
                            if (entry != null) {
                                pendingDownloads.put(entry);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        for (int i = 0; i < pendingDownloads.length(); i++) {
            JSONObject entry = pendingDownloads.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            String sourceLanguage = entry.optString("sourceLanguage").trim();
            String targetLanguage = entry.optString("targetLanguage").trim();
            String sourceText = entry.optString("source").trim();
            String targetText = entry.optString("translation").trim();
            // Entries missing any of the four fields are skipped. Later packs overwrite earlier
            // ones with the same key.
            if (!sourceLanguage.isEmpty() && !targetLanguage.isEmpty() && !sourceText.isEmpty() && !targetText.isEmpty()) {
                addFixedTranslation(sourceLanguage, targetLanguage, sourceText, targetText);
            }
        }
    }
}
