/*
 * Keeps on-device translation models ready and runs translation requests one at a time. The
 * constructor maps lower-cased catalog names to model codes, and normalizeLanguage resolves user
 * input through that map. startPreparing opens a numbered preparation attempt per language, and
 * every later step checks isCurrentAttempt so that callbacks from a stale attempt do nothing.
 * finishPreparation ends the attempt: it cancels the attempt's posted runnables, records readiness
 * in memory and in prefs, reports through notifyProgress and answers waitingListeners. Queued
 * requests are taken by processNextRequest and held in activeRequest until failRequest releases
 * them. All attempt bookkeeping is guarded by the preparingLanguages lock, and downloadedLanguages
 * is guarded by its own lock.
 */
package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.remote.BackendClient;
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * On-device ML Kit translation helper: prepares language models, tracks their readiness
 * and runs queued translation requests one at a time.
 */
public final class TranslationManager {

  /**
   * Upper bound in milliseconds for one queued request; processNextRequest takes the smaller of
   * this and the time left before the request's deadline.
   */
  private static final long MODEL_TIMEOUT_MS = 12_000L;
  /**
   * Delay before the timeout runnable posted by scheduleTimeout runs; each reschedule replaces the
   * earlier runnable for that language.
   */
  private static final long DOWNLOAD_CHECK_DELAY_MS = 60_000L;
  /**
   * normalizeLanguage returns null for this value, so translate falls back to guessing or
   * identifying the source language.
   */
  private static final String SOURCE_AUTO = "auto";

  public final Context appContext;
  public final BackendClient userSettings;
  public final a5.e_2 modelManager;
  public final LanguageIdentifierImpl languageIdentifier =
      ((langid.LanguageIdentifier) async.ServiceRegistry.get().getService(langid.LanguageIdentifier.class)).create(langoptions.IdentifierOptions.DEFAULT);
  /**
   * Lower-cased catalog name to model code; it holds only entries whose code is non-empty and
   * accepted by l5.a_2.a.
   */
  public final HashMap<String, String> languageCodes = new HashMap<>();
  /**
   * Every delayed check, timeout and follow-up is posted here, so close can cancel all of them
   * with one call.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Null when there is no application context; setLanguageReady then updates only the in-memory
   * set.
   */
  public final SharedPreferences prefs;
  public final HashSet<String> downloadedLanguages = new HashSet<>();
  public final HashSet<String> preparingLanguages = new HashSet<>();
  /**
   * Attempt number per language, raised only when a fresh preparation starts; close does not clear
   * it, so numbering keeps rising across attempts.
   */
  public final HashMap<String, Integer> attemptCounts = new HashMap<>();
  /**
   * Timeout, pending and listener entries exist only while a language is preparing;
   * finishPreparation and close remove them.
   */
  public final HashMap<String, Runnable> timeoutCallbacks = new HashMap<>();
  public final HashMap<String, Runnable> pendingCallbacks = new HashMap<>();
  public final HashMap<String, List<BooleanCallback>> waitingListeners = new HashMap<>();
  /**
   * Requests wait here in FIFO order; processNextRequest takes one from the head only while
   * activeRequest is null.
   */
  public final ArrayDeque<TranslationRequest> requestQueue = new ArrayDeque<>();

  /**
   * Volatile, and read once into a local in notifyProgress, so a concurrent change cannot be seen
   * halfway through one report.
   */
  public volatile CallbackDispatcher listener;
  public volatile boolean closed;
  public TranslatorImpl translator;
  /**
   * While non-null, processNextRequest starts nothing new; failRequest and close set it back to
   * null.
   */
  public TranslationRequest activeRequest;
  public MultiActionTask timeoutTask;

  public TranslationManager(Context context, BackendClient userSettings) {
    a5.e_2 manager;
    // Looks up the shared model manager while holding the lock on its class.
    synchronized (a5.e_2.class) {
      manager = (a5.e_2) async.ServiceRegistry.get().getService(a5.e_2.class);
    }
    this.modelManager = manager;
    this.appContext = context.getApplicationContext();
    this.userSettings = userSettings;
    this.prefs = appContext == null
        ? null
        : appContext.getSharedPreferences("dw_mlkit_translation_readiness_v1", Context.MODE_PRIVATE);

    for (ReleaseInfo language : (List<ReleaseInfo>) LanguageCatalog2.languages) {
      String languageCode = language.checksum;
      // Catalog entries with no usable model code are skipped, so their names never resolve.
      if (languageCode == null || languageCode.isEmpty() || l5.a_2.a(language.checksum) == null) {
        continue;
      }
      // The name is lower-cased with Locale.US so that it matches the lower-cased keys built by
      // normalizeLanguage.
      languageCodes.put(language.version.toLowerCase(Locale.US), language.checksum);
    }
  }

  /** Starts background preparation for a language if it maps to an on-device model. */
  public void handleWarmUpLanguage(String language) {
    // Null for blank input, "auto" or an unknown name; in those cases no preparation starts.
    String code = normalizeLanguage(language);
    if (code != null) {
      startPreparing(code);
    }
  }

  /** Marks a language as not ready and checks its model again. */
  public void downloadLanguage(String languageCode, BooleanCallback callback) {
    // Readiness is cleared first, which also removes the stored prefs key; the PendingLoadCallback
    // registered for both the success and the failure path decides what happens next.
    setLanguageReady(languageCode, false);
    l5.b_2 feature = new l5.b_2(languageCode);
    e3.i_2 task = this.modelManager.a(feature);
    PendingLoadCallback successListener = new PendingLoadCallback(this, languageCode, callback);
    e3.q_2 taskImpl = (e3.q_2) task;
    taskImpl.c(e3.k_2.a, successListener);
    taskImpl.a(new PendingLoadCallback(this, languageCode, callback));
  }

  /** Checks that both selected languages are available. */
  public void listFiles(
      String sourceLanguage, String listManager, ModelRepairCallback view) {
    // Both names must resolve to a model code, otherwise the view gets false straight away.
    String sourceCode = normalizeLanguage(sourceLanguage);
    String targetCode = normalizeLanguage(listManager);
    if (sourceCode == null || targetCode == null) {
      view.onResult(false);
      return;
    }
    // When both names map to the same model, only one check runs.
    if (sourceCode.equals(targetCode)) {
      downloadLanguage(sourceCode, view);
      return;
    }
    // The source is checked first, and the adapter that receives its result also holds the target
    // code and the view.
    downloadLanguage(
        sourceCode,
        new BooleanCallbackAdapter(this, targetCode, view, 0));
  }

  /** Translates text on device; the result or an error message goes to the listener. */
  public void translate(
      String text, String sourceLanguage, String targetLanguage, long timeoutMs, PairListener resultListener) {
    // A value of 0 means no deadline; any other value is an absolute System.nanoTime value, e.g.
    // timeoutMs 5000 gives now plus 5,000,000,000 ns.
    long deadline = 0L;
    if (timeoutMs > 0L) {
      long currentTimeNanos = System.nanoTime();
      long deltaNanos = 1_000_000L * timeoutMs;
      if (deltaNanos > 0L) {
        // Saturate instead of overflowing past Long.MAX_VALUE.
        deadline = Long.MAX_VALUE;
        if (currentTimeNanos <= Long.MAX_VALUE - deltaNanos) {
          deadline = currentTimeNanos + deltaNanos;
        }
      } else {
        deadline = currentTimeNanos + deltaNanos;
      }
    }
    if (closed) {
      resultListener.deliverPair("", "On-device translation is closed.");
      return;
    }
    String target = normalizeLanguage(targetLanguage);
    if (target == null) {
      resultListener.deliverPair("", "Target language is not available on this device.");
      return;
    }

    // The source is resolved in order: the given name, then a guess from the text's script, then
    // ML Kit language identification, which is asynchronous.
    String source = normalizeLanguage(sourceLanguage);
    if (source == null) {
      source = fallbackSourceLanguage(text);
    }
    if (source != null) {
      // A known source is handed to the main thread together with the deadline; the identification
      // path below reaches the same work through VoiceCheckCallback.
      mainHandler.post(new DeferredMediaTask(this, resultListener, text, source, target, deadline));
      return;
    }
    app.webview.PackTask languageTask = languageIdentifier.g(text);
    VoiceCheckCallback successListener = new VoiceCheckCallback(this, resultListener, text, target, deadline);
    languageTask.addSuccessListener(e3.k_2.a, successListener);
    // If identification fails, the error goes to the caller's listener through the kind-13
    // dispatcher.
    languageTask.addFailureListener(e3.k_2.a, new CallbackDispatcher(resultListener, 13));
  }

  /** Checks a language's model state again. */
  public void clearCache(String languageCode) {
    // Nothing is deleted here: this only queries the model manager and passes both success and
    // failure to FlagUpdateCallback for that language.
    l5.b_2 feature = new l5.b_2(languageCode);
    e3.i_2 task = this.modelManager.a(feature);
    FlagUpdateCallback successListener = new FlagUpdateCallback(this, languageCode);
    e3.q_2 taskImpl = (e3.q_2) task;
    taskImpl.c(e3.k_2.a, successListener);
    taskImpl.a(new FlagUpdateCallback(this, languageCode));
  }

  /** Background model preparation for one language; repeated calls while preparing only report progress. */
  public void startPreparing(String languageCode) {
    if (this.closed) {
      return;
    }

    boolean isPreparing;
    int iAttempt;
    synchronized (preparingLanguages) {
      // add returns false for a language already preparing, which marks this as a repeat call: it
      // keeps the current attempt number and only reports progress. For example, the first call
      // gets attempt 1, a second call while it runs reads 1 and returns, and the next call after
      // it finishes gets 2.
      isPreparing = !preparingLanguages.add(languageCode);
      if (isPreparing) {
        iAttempt = attemptCounts.getOrDefault(languageCode, 0);
      } else {
        iAttempt = attemptCounts.getOrDefault(languageCode, 0) + 1;
        attemptCounts.put(languageCode, iAttempt);
      }
    }

    if (isPreparing) {
      notifyProgress(
          languageCode,
          "Still preparing in the background. You can keep using the app.",
          true,
          false);
      return;
    }
    boolean ready;
    synchronized (this.downloadedLanguages) {
      ready = this.downloadedLanguages.contains(languageCode);
    }

    // A language already known as ready ends the new attempt at once, which clears its preparing
    // state and reports it as ready.
    if (ready) {
      finishPreparation(languageCode, iAttempt, true, "Translation language is ready.");
      return;
    }
    l5.b_2 feature = new l5.b_2(languageCode);
    // The pending check runs after 8 seconds unless finishPreparation cancels it first. It is
    // stored under the lock so that finishPreparation can find it.
    Runnable pendingCallback = new CaptionRunnable(this, languageCode, iAttempt);

    synchronized (preparingLanguages) {
      pendingCallbacks.put(languageCode, pendingCallback);
    }

    mainHandler.postDelayed(pendingCallback, 8000L);
    // The timeout is posted before the model query, so a query that never answers still has a
    // timeout waiting.
    scheduleTimeout(feature, languageCode, iAttempt);
    e3.i_2 task = modelManager.a(feature);
    TranslationReadyCallback successListener = new TranslationReadyCallback(iAttempt, this, languageCode, feature);
    e3.q_2 taskImpl = (e3.q_2) task;
    taskImpl.c(e3.k_2.a, successListener);
    taskImpl.a(new TranslationReadyCallback(iAttempt, this, languageCode, feature));
  }

  /**
   * Posts a timeout check for the current attempt. The attempt is checked again inside the lock
   * because preparation may have finished after the first check.
   */
  public void scheduleTimeout(l5.b_2 feature, String languageCode, int attempt) {
    if (!isCurrentAttempt(attempt, languageCode)) {
      return;
    }
    Runnable timeout = new BackgroundTask4(attempt, this, languageCode, feature);

    Runnable oldCallback;
    synchronized (preparingLanguages) {
      if (!preparingLanguages.contains(languageCode)
          || attemptCounts.getOrDefault(languageCode, 0) != attempt) {
        return;
      }
      oldCallback = timeoutCallbacks.put(languageCode, timeout);
    }

    if (oldCallback != null) {
      // Removing the replaced runnable keeps only one timeout scheduled per language.
      mainHandler.removeCallbacks(oldCallback);
    }
    mainHandler.postDelayed(timeout, DOWNLOAD_CHECK_DELAY_MS);
  }

  /** Reports that a download is starting and begins the first download attempt. */
  public void startDownload(l5.b_2 feature, String languageCode, int attempt) {
    if (!isCurrentAttempt(attempt, languageCode)) {
      return;
    }
    BackendClient settings = userSettings;
    notifyProgress(
        languageCode,
        settings != null && settings.isTranslationOverMobileData()
            ? "Downloading translation language. Mobile data is allowed."
            : "Downloading translation language on Wi-Fi.",
        true,
        false);
    // Every attempt's download starts with retry count 1; TranslationDownloadRetry receives that
    // count when a download fails.
    downloadModel(feature, languageCode, attempt, 1);
  }

  public void downloadModel(l5.b_2 feature, String languageCode, int attempt, int retryCount) {
    if (!isCurrentAttempt(attempt, languageCode)) {
      return;
    }

    BackendClient settings = userSettings;
    String waitingReason = "";

    if (this.appContext != null) {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        // Without an application context or a connectivity service, no waiting reason is set and
        // the download goes ahead.
        boolean hasNetwork = connectivityManager.getActiveNetwork() != null;
        boolean isMetered = hasNetwork && connectivityManager.isActiveNetworkMetered();
        boolean isMobileDataEnabled = settings != null && settings.isTranslationOverMobileData();

        if (!hasNetwork) {
          waitingReason = "Waiting for a network connection. Progress is saved.";
        } else if (isMetered && !isMobileDataEnabled) {
          waitingReason = "Waiting for Wi-Fi. Mobile data downloads are off.";
        }
      }
    }

    // Having no network, or being on a metered network while mobile data is off, ends the attempt
    // as not ready, with the reason as its message.
    if (!waitingReason.isEmpty()) {
      finishPreparation(languageCode, attempt, false, waitingReason);
      return;
    }

    // True only when settings exist and mobile data is off; with no settings it is false, even
    // though the metered check above still blocked metered networks.
    boolean requireWifi = settings != null && !settings.isTranslationOverMobileData();

    a5.b_2 options = new a5.b_2(requireWifi);

    a5.e_2 manager = this.modelManager;
    HashMap providers = manager.a;
    e3.i_2 task;
    // The download goes through the provider registered for l5.b_2 in the manager's map; with no
    // provider, the task is created already failed with an x4.a_2 error.
    if (providers.containsKey(l5.b_2.class)) {
      e4.a_2 provider = (e4.a_2) providers.get(l5.b_2.class);
      g2.t_2.e(provider);
      task = ((c5.d_2) provider.get()).c(feature, options);
    } else {
      task = com.google.android.gms.internal.mlkit_genai_proofreading.j6_2.d(new x4.a_2(a0.j_2.l("Feature model '",
          l5.b_2.class.getSimpleName(), "' doesn't have a corresponding modelmanager registered.")));
    }
    TranslationReadyCallback2 successListener = new TranslationReadyCallback2(this, languageCode, attempt, 0);
    e3.q_2 taskImpl = (e3.q_2) task;
    taskImpl.c(e3.k_2.a, successListener);

    // Failures go to the retry handler together with the attempt and retry count, so it can stop
    // once the attempt is no longer current.
    taskImpl.a(
        new TranslationDownloadRetry(attempt, retryCount, this, languageCode, feature));
  }

  public void finishPreparation(
      String languageCode, int attempt, boolean success, String detail) {
    Runnable timeout;
    Runnable pending;
    List<BooleanCallback> listeners;
    synchronized (preparingLanguages) {
      // Stale or repeated finishes are ignored, so only the first finish of the current attempt
      // clears state and notifies.
      if (!preparingLanguages.contains(languageCode)
          || attemptCounts.getOrDefault(languageCode, 0) != attempt) {
        return;
      }
      preparingLanguages.remove(languageCode);
      timeout = timeoutCallbacks.remove(languageCode);
      pending = pendingCallbacks.remove(languageCode);
      listeners = waitingListeners.remove(languageCode);
    }

    // Runnables are cancelled and listeners called outside the lock, after the state has already
    // been removed.
    if (timeout != null) {
      mainHandler.removeCallbacks(timeout);
    }
    if (pending != null) {
      mainHandler.removeCallbacks(pending);
    }

    // A failure also runs this, which removes the language from the ready set and from prefs.
    setLanguageReady(languageCode, success);
    notifyProgress(languageCode, detail, false, success);

    if (listeners != null) {
      for (BooleanCallback languageListener : listeners) {
        if (languageListener != null) {
          languageListener.onResult(success);
        }
      }
    }
  }

  public void processNextRequest() {
    if (closed || activeRequest != null) {
      return;
    }
    TranslationRequest request = requestQueue.poll();
    if (request == null) {
      return;
    }

    // Example: 2.5 s left gives 2500 ms; 1 ns left rounds up to 1 ms; 20 s left is capped at 12000
    // ms. With no deadline the value stays 12000, but no timeout task is posted.
    long timeoutMs = MODEL_TIMEOUT_MS;
    if (request.deadlineNanos > 0L) {
      long remainingNanos = request.deadlineNanos - System.nanoTime();
      if (remainingNanos <= 0L) {
        timeoutMs = 0L;
      } else {
        long remainingMillis = (remainingNanos + 999_999L) / 1_000_000L;
        timeoutMs = Math.max(1L, Math.min(MODEL_TIMEOUT_MS, remainingMillis));
      }
    }

    // An expired request is answered and a follow-up is posted without ever becoming active.
    if (timeoutMs <= 0L) {
      request.listener.deliverPair("", "On-device live translation timed out.");
      mainHandler.post(new ServiceTaskRunnable(this, 25));
      return;
    }

    String source = l5.a_2.a(request.sourceLanguage);
    String target = l5.a_2.a(request.targetLanguage);
    // An unmappable pair gets an empty result; when source and target are the same model, the
    // original text is returned with the message.
    if (source == null || target == null || source.equals(target)) {
      request.listener.deliverPair(source != null && source.equals(target) ? request.text : "",
          "Language pair is not available on device.");
      mainHandler.post(new ServiceTaskRunnable(this, 25));
      return;
    }

    // The request becomes active before its timeout is posted, so the timeout and failRequest both
    // find it in activeRequest.
    activeRequest = request;
    if (request.deadlineNanos > 0L) {
      if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
      timeoutTask = new MultiActionTask(this, request, 3);
      mainHandler.postDelayed(timeoutTask, Math.max(1L, timeoutMs));
    }

    TranslationCallback translationListener = new TranslationCallback(this, request, source, target, 4);

    // The translation starts only after the source language is confirmed ready; BoundTaskCallback
    // links the readiness answer to the translation listener.
    checkLanguageReady(request.sourceLanguage,
        new BoundTaskCallback(this, translationListener, request));
  }

  public void checkLanguageReady(String languageCode, StateListener languageListener) {
    boolean ready;
    synchronized (downloadedLanguages) {
      ready = downloadedLanguages.contains(languageCode);
    }

    // A cache hit answers synchronously on the caller's thread; any other case answers later from
    // the task callbacks.
    if (ready) {
      languageListener.onStateChanged(true);
      return;
    }

    l5.b_2 feature = new l5.b_2(languageCode);
    e3.i_2 task = modelManager.a(feature);
    BoundTaskCallback successListener = new BoundTaskCallback(this, languageCode, languageListener);
    e3.q_2 taskImpl = (e3.q_2) task;
    taskImpl.c(e3.k_2.a, successListener);
    taskImpl.a(new CallbackDispatcher(languageListener, 14));
  }

  public void setLanguageReady(String languageCode, boolean ready) {
    synchronized (downloadedLanguages) {
      if (ready) {
        downloadedLanguages.add(languageCode);
      } else {
        downloadedLanguages.remove(languageCode);
      }
    }

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      // The key is "ready_" followed by the lower-cased code. A false value removes the key
      // instead of storing false, and apply writes it in the background.
      String key = "ready_" + languageCode.toLowerCase(Locale.US);
      if (ready) {
        editor.putBoolean(key, true);
      } else {
        editor.remove(key);
      }
      editor.apply();
    }
  }

  public boolean isCurrentAttempt(int attempt, String languageCode) {
    // Once closed, every attempt counts as stale, so every callback still in flight stops here.
    if (closed) return false;
    synchronized (preparingLanguages) {
      return preparingLanguages.contains(languageCode)
          && attemptCounts.getOrDefault(languageCode, 0) == attempt;
    }
  }

  public void failRequest(TranslationRequest request, String translation, String error) {
    // Only the request that is still active is answered; a second call for the same request, or a
    // call for another one, returns without doing anything.
    if (activeRequest != request) return;
    if (timeoutTask != null) {
      mainHandler.removeCallbacks(timeoutTask);
    }
    timeoutTask = null;
    if (translator != null) {
      translator.close();
    }
    translator = null;
    activeRequest = null;
    // A null error is delivered as an empty string, and the translator is closed before the
    // listener hears anything.
    request.listener.deliverPair(translation, error == null ? "" : error);
    mainHandler.post(new ServiceTaskRunnable(this, 25));
  }

  public String normalizeLanguage(String language) {
    // For example, input "  X " becomes "x" before the lookup; blank input and "auto" return null
    // without a lookup.
    String normalized = language == null ? "" : language.trim().toLowerCase(Locale.US);
    if (normalized.isEmpty() || SOURCE_AUTO.equals(normalized)) {
      return null;
    }
    return languageCodes.get(normalized);
  }

  public void notifyProgress(String language, String message, boolean inProgress, boolean ready) {
    CallbackDispatcher target = this.listener;
    if (target == null) {
      return;
    }
    // The label stays null only when language is null, and then it becomes "Translation".
    String label = language;

    // Show the capitalised catalog name instead of the model code when one matches.
    for (Map.Entry<String, String> entry : languageCodes.entrySet()) {
      if (!entry.getValue().equalsIgnoreCase(label)) continue;
      String name = entry.getKey();
      label = name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
      break;
    }
    if (label == null) {
      label = "Translation";
    }
    int kind = target.kind;
    switch (kind) {
      case 2:
        CompleteOfflineSetService service = (CompleteOfflineSetService) target.target;
        // A finished report for the service's current language counts it as done when ready. Progress is then
        // n*100/total capped at 99 (3 of 4 gives 75), or 100 when total is 0.
        if (!service.currentLanguage.isEmpty() && service.currentLanguage.equalsIgnoreCase(label) && !inProgress) {
          if (!ready) service.failedCount++;
          int n = ready ? ++service.completedCount : service.completedCount;
          service.currentLanguage = "";
          service.saveProgress(service.totalCount == 0 ? 100 : Math.min(99, n * 100 / service.totalCount), true);
          service.processNext();
        }
        break;
      default:
        TranslationEngine engine = (TranslationEngine) target.target;
        String languageName;
        if (label == null || label.trim().isEmpty()) {
          languageName = "Translation";
        } else {
          languageName = label.trim();
        }
        String summaryMessage = message == null ? "" : message;
        String sourceLabel = languageName;
        boolean showInProgress = inProgress;
        boolean showReady = ready;

        if (ready) {
          // Any report of a ready language sets the engine's premium tier to "basic".
          engine.premiumStore.setTier("basic");
        }

        synchronized (engine.queueLock) {
          String key = TranslationEngine.normalizeLanguageKey(sourceLabel);
          // While a batch is pending and this language is part of it, its entry is replaced and
          // the whole batch is summarised instead of this one report.
          if (engine.hasPendingQueue && engine.queuedItems.containsKey(key)) {
            engine.queuedItems.put(key,
                new PendingEntry(sourceLabel, inProgress, ready, summaryMessage, true));

            boolean verifying = true;
            boolean allReady = true;
            List<String> pendingLabels = new ArrayList<>();

            String attemptMessage = "";
            PendingEntry failure = null;

            // Each entry is built with banner from inProgress and progress from ready. The first
            // finished entry still in progress is reported on its own. If any entry has not
            // reported yet, the method returns without updating anything. Entries that are neither
            // in progress nor ready give the names and the first message for a paused summary.
            for (Object value : engine.queuedItems.values()) {
              PendingEntry pendingItem = (PendingEntry) value;
              if (!pendingItem.finished) {
                verifying = false;
                continue;
              }
              if (pendingItem.banner && failure == null) {
                failure = pendingItem;
              }
              if (!pendingItem.banner && !pendingItem.progress) {
                pendingLabels.add(pendingItem.name);
                if (attemptMessage.isEmpty()) {
                  attemptMessage = pendingItem.detail;
                }
              }
              allReady &= pendingItem.progress;
            }

            if (failure != null) {
              sourceLabel = failure.name;
              summaryMessage = failure.detail;
              showInProgress = true;
              showReady = false;
            } else if (!verifying) {
              return;
            } else {
              engine.hasPendingQueue = false;
              // For example, with A ready and B paused on a Wi-Fi wait, the label becomes "B" and
              // the message is B's wait reason.
              if (allReady) {
                sourceLabel = "Selected translation languages";
                summaryMessage = "Selected translation languages are ready.";
                showInProgress = false;
                showReady = true;
              } else {
                if (!pendingLabels.isEmpty()) {
                  sourceLabel = String.join(", ", pendingLabels);
                }
                summaryMessage = attemptMessage;
                if (summaryMessage.isEmpty()) {
                  summaryMessage = "Translation language download paused.";
                }
                showInProgress = false;
                showReady = false;
              }
            }
          }
          sourceLabel = sourceLabel == null ? "" : sourceLabel;
        }

        // The engine fields change even while the engine is shutting down; only the updater call
        // is skipped.
        engine.lastSourceText = sourceLabel;
        engine.lastTranslation = summaryMessage;
        // showBanner receives the in-progress flag and showProgress receives the ready flag.
        engine.showBanner = showInProgress;
        engine.showProgress = showReady;

        TranslationProgressUpdater updater = engine.errorHandler;
        if (!engine.shuttingDown) {
          if (updater != null) {
            updater.updateTranslationProgress(
                engine.lastSourceText, engine.lastTranslation, showInProgress, showReady);
          }
        }
        break;
    }
  }

  public static String describeException(Exception exception) {
    String type = exception.getClass().getSimpleName();
    String message = exception.getMessage();
    // A blank message gives only the simple class name; otherwise the result is "Type: message",
    // with runs of CR, LF and tab each turned into one space.
    if (message == null || message.trim().isEmpty()) {
      return type;
    }
    return a0.j_2.o(type, ": ")
        .append(message.trim().replaceAll("[\\r\\n\\t]+", " "))
        .toString();
  }

  /** Guesses the source language from the script of the first matching character. */
  private static String fallbackSourceLanguage(String text) {
    // Characters are checked in order, and the first one inside any listed Unicode block decides;
    // Latin-only text returns null. For example, Latin letters followed by a CJK ideograph give
    // "zh".
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    for (int index = 0; index < text.length(); index++) {
      char character = text.charAt(index);
      if (character >= 0x4e00 && character <= 0x9fff) {
        return "zh";
      }
      if (character >= 0x0b80 && character <= 0x0bff) {
        return "ta";
      }
      if (character >= 0x0c00 && character <= 0x0c7f) {
        return "te";
      }
      if (character >= 0x0c80 && character <= 0x0cff) {
        return "kn";
      }
      if (character >= 0x0d00 && character <= 0x0d7f) {
        return "ml";
      }
      if (character >= 0x0a80 && character <= 0x0aff) {
        return "gu";
      }
      if (character >= 0x0a00 && character <= 0x0a7f) {
        return "pa";
      }
    }
    return null;
  }

  public void close() {
    // closed is set first so that callbacks already running stop at isCurrentAttempt. Queued
    // requests are then dropped without any answer to their listeners.
    closed = true;
    mainHandler.removeCallbacksAndMessages(null);
    synchronized (preparingLanguages) {
      preparingLanguages.clear();
      timeoutCallbacks.clear();
      pendingCallbacks.clear();
      waitingListeners.clear();
    }
    synchronized (downloadedLanguages) {
      downloadedLanguages.clear();
    }
    if (translator != null) {
      translator.close();
      translator = null;
    }
    activeRequest = null;
    requestQueue.clear();
    languageIdentifier.close();
  }
}
