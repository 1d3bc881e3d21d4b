/*
 * One listener class for translation work; its five Object fields mean different things in each
 * method, so each caller must fill them for the method it relies on. collectTargetLanguages finds
 * the languages reachable from a source language and posts them to a consumer. onProgress turns
 * download bytes into per-mille steps and posts a UI update only when the step changes.
 * onStateChanged, when the models are ready, arms a 12-second timeout, builds an ML Kit
 * translator, starts a remote-config fetch and starts the translation, with listeners that report
 * back to the manager. onTextReady, chosen by kind, fills a dialog, applies a translation to a
 * chat message, or forwards only the first result and cancels its timeout.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.mlkit_genai_proofreading.nk;
import com.google.mlkit.nl.translate.internal.TranslateJni;
import com.google.mlkit.nl.translate.internal.TranslatorImpl;


import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import mlcommon.ManagedResource;
import mlcommon.TranslatorLoader;
import app.bridge.MultiHandler;
import app.async.DialogTask;
import app.shared.ConfigHolder;
import app.shared.EventType;
import app.shared.InferenceStats;
import app.shared.InferenceStatsBuilder;
import app.shared.LanguageOptions;
import app.tasks.TaskHelper;
import app.telemetry.NamePair;
import mlops.TranslateOperation;
import mloptions.LanguagePair;
import mltime.Stopwatches;
import translate.LoggingContext;
import translate.ChatScreen;
import translate.RemoteConfigDefaults;
import translate.InferenceLogger;
import translate.TranslatorComponents;
import mltranslate.TranslatorListener;

import app.async.MainThreadExecutor;
import app.webview.PackTask;
import app.webview.TaskRunners;

public final class TranslationCallback implements ProgressListener3, TextResultListener, StateListener {
    public final Object activity;
    /**
     * Read only by onTextReady: 2 updates a dialog, 3 edits a chat message, and any other value
     * forwards the result once.
     */
    public final int kind;
    public final Object view;
    public final Object payload;
    public final Object callback;

    /**
     * Typed form used for the dialog and progress uses; note that the argument order differs from
     * the other constructor.
     */
    public TranslationCallback(MainActivity activity, Object payload, KeyEvent.Callback callback, TextView view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.callback = callback;
        this.payload = payload;
    }

    public TranslationCallback(Object activity, Object view, Object payload, Object callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * view holds the source language name and payload holds a HashSet passed to installedRouteModels.
     */
    public void collectTargetLanguages(Set installedLanguages) {
        ArrayList<String> supportedLanguages = new ArrayList<>();
        ReleaseInfo sourceLanguage = LanguageCatalog2.findByName((String) view);
        // The catalog entry's checksum field is used as the language code looked up in
        // installedLanguages; an unknown name gives null, which makes the direct check below
        // false.
        String sourceCode = sourceLanguage == null ? null : sourceLanguage.checksum;

        for (String supportedLanguage : TranslationEngine.supportedLanguages) {
            // The source language itself is skipped, ignoring case.
            if (!((String) view).equalsIgnoreCase(supportedLanguage)) {
                ReleaseInfo language = LanguageCatalog2.findByName(supportedLanguage);
                String languageCode = language == null ? null : language.checksum;
                // A target is kept when both language codes are installed (lowercased with
                // Locale.US), or when installedRouteModels returns a non-empty list. secondHop is true
                // when that list is empty.
                boolean firstHop = sourceCode != null
                        && languageCode != null
                        && installedLanguages.contains(sourceCode.toLowerCase(Locale.US))
                        && installedLanguages.contains(languageCode.toLowerCase(Locale.US));
                boolean secondHop = ModelManager.installedRouteModels(
                        (String) view,
                        supportedLanguage,
                        (HashSet) payload
                ).isEmpty();

                if (firstHop || !secondHop) {
                    supportedLanguages.add(supportedLanguage);
                }
            }
        }

        // The targets go to the consumer in callback through a MultiActionTask of kind 8 posted on
        // the engine's mainHandler, so the consumer runs later, on that handler's thread.
        String[] targets = supportedLanguages.toArray(new String[0]);
        TranslationEngine engine = (TranslationEngine) this.activity;
        engine.mainHandler.post(new MultiActionTask(
                (java.util.function.Consumer) callback,
                targets,
                8
        ));
    }

    @Override
    public void onProgress(long byteOffset, long byteLength) {
        MainActivity activity = (MainActivity) this.activity;
        int[] lastPercentage = (int[]) payload;
        ProgressBar progressBar = (ProgressBar) callback;
        TextView percentText = (TextView) view;

        // The value is per-mille, not percent: 512 of 2048 bytes gives 250, an offset past the
        // length is capped at 1000, and a length of zero or less gives 0.
        int percentage = byteLength <= 0L
                ? 0
                : (int) Math.min(1000L, byteOffset * 1000L / byteLength);
        // payload is a one-element array holding the last value across calls, so repeated values
        // post nothing.
        if (percentage != lastPercentage[0]) {
            lastPercentage[0] = percentage;
            activity.runOnUiThread(new ProgressUpdater(activity, progressBar, percentage, percentText, byteOffset, byteLength));
        }
    }

    @Override
    public void onStateChanged(boolean ready) {
        TranslationManager manager = (TranslationManager) this.activity;

        TranslationRequest request = (TranslationRequest) this.view;
        String source = (String) this.payload;
        String target = (String) this.callback;

        // A callback for a request that has been replaced, or for a closed manager, is ignored.
        if (manager.activeRequest == request && !manager.closed) {
            // Not ready: both languages start preparing and the request fails at once with a
            // message.
            if (!ready) {
                manager.startPreparing(request.sourceLanguage);
                manager.startPreparing(request.targetLanguage);
                manager.failRequest(request, "", "Translation languages are downloading in the background.");
            } else {
                // Only a request without a deadline gets a timer; any earlier timeout task is
                // removed first, and Math.max(1, 12000) always gives 12000 ms.
                if (request.deadlineNanos <= 0L) {
                    Handler handler = manager.mainHandler;
                    if (manager.timeoutTask != null) {
                        handler.removeCallbacks(manager.timeoutTask);
                    }

                    manager.timeoutTask = new MultiActionTask(manager, request, 3);
                    handler.postDelayed(manager.timeoutTask, Math.max(1L, 12000L));
                }

                if (manager.activeRequest == request && !manager.closed) {
                    LanguagePair languagePair = new LanguagePair(source, target);
                    TranslatorComponents translatorComponents =
                            (TranslatorComponents) DialogTask.getInstance().get(TranslatorComponents.class);
                    LoggingContext downloaderOptions = translatorComponents.downloader;
                    NamePair builder = new NamePair();
                    builder.first = source;
                    builder.second = target;
                    LanguageOptions translationRequest = new LanguageOptions(builder);
                    TaskHelper modelFiles = new TaskHelper(
                            3,
                            downloaderOptions.configStore,
                            downloaderOptions.sampler,
                            translationRequest,
                            false
                    );
                    ChatScreen components = translatorComponents.options;

                    TranslateJni translate2 = (TranslateJni) components.get(languagePair);
                    TranslatorImpl translator = new TranslatorImpl(translate2, modelFiles,
                            (Executor) translatorComponents.listener.executorProvider.get(),
                            translatorComponents.executor);

                    translator.l = new TranslatorLoader(
                            translator,
                            translatorComponents.cache.store,
                            new TranslatorListener(translator, 0),
                            Stopwatches.start()
                    );
                    ((AtomicInteger) ((TranslateJni) translator.h.get()).d).incrementAndGet();

                    TaskHelper telemetry = translator.i;
                    InferenceStatsBuilder eventDetails = new InferenceStatsBuilder();
                    InferenceStats eventOptions = new InferenceStats(eventDetails);
                    // Logs an ON_DEVICE_TRANSLATOR_CREATE event through the translator's telemetry
                    // helper.
                    nk event = new nk(8);
                    event.m = (LanguageOptions) telemetry.options;
                    event.l = eventOptions;
                    telemetry.logEvent(event, EventType.ON_DEVICE_TRANSLATOR_CREATE);

                    ConfigHolder config = translatorComponents.modelFiles.config;
                    // A remote-config fetch is started on the config's executor with the
                    // configured timeout; when it succeeds, RemoteConfigDefaults runs on the same
                    // executor.
                    long timeoutMillis = ConfigHolder.fetchTimeoutMillis;

                    Date fetchNow = new Date(System.currentTimeMillis());
                    remote.FetchStats components3 = new remote.FetchStats();
                    components3.start();
                    e3.j_2 statusTask = new e3.j_2();

                    RemoteConfigTask task = new RemoteConfigTask(
                            config.client,
                            fetchNow,
                            timeoutMillis,
                            components3,
                            statusTask
                    );
                    Executor executor = config.executor;
                    executor.execute(task);

                    PackTask defaultsApply = statusTask.a;

                    defaultsApply.onSuccessTask(executor,
                            new RemoteConfigDefaults(
                                    config,
                                    1
                            )
                    );
                    // The manager keeps this translator before the translation is submitted.
                    manager.translator = translator;
                    String input = request.text;
                    g2.t_2.e(input, "Input can't be null");

                    ManagedResource handle = (TranslateJni) translator.h.get();
                    g2.t_2.g("Translator has been closed", handle != null);
                    long requestElapsedRealtime = SystemClock.elapsedRealtime();

                    // True when the handle's loaded flag is not yet set; InferenceLogger gets it
                    // with the start time to record the result.
                    boolean modelDownloadPending = !((AtomicBoolean) handle.loaded).get();
                    TranslateOperation operation = new TranslateOperation(handle, input, 1);
                    PackTask prepareTask = handle.submit(
                            translator.j,
                            operation,
                            (MultiHandler) translator.k.i
                    );

                    // Completion logging and the failure listener run on the main-thread executor,
                    // while the success listener uses TaskRunners.DIRECT; each listener is its own
                    // TranslationCallback2 for the same manager and request.
                    prepareTask.addOnCompleteListener(MainThreadExecutor.INSTANCE,
                            new InferenceLogger(
                                    translator,
                                    input,
                                    modelDownloadPending,
                                    requestElapsedRealtime
                            )
                    );

                    TranslationCallback2 successListener = new TranslationCallback2(manager, request);
                    prepareTask.addSuccessListener(TaskRunners.DIRECT, successListener);
                    prepareTask.addFailureListener(MainThreadExecutor.INSTANCE, new TranslationCallback2(manager, request));
                }
            }
        }
    }

    @Override
    public void onTextReady(String translation, String error, boolean complete) {
        switch(kind){
            case 2:
                MainActivity activity = (MainActivity) this.activity;
                ProgressBar translateProgress = (ProgressBar) this.payload;
                AlertDialog dialog = (AlertDialog) this.callback;
                TextView translatedText = (TextView) this.view;
                // 8 is View.GONE. The positive button is enabled again once any result arrives.
                translateProgress.setVisibility(8);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                // Example: translation " Hola " with error "x" shows "Hola", a blank line, then
                // the localized "x"; a blank translation shows only the localized error.
                translatedText.setText(
                        translation == null || translation.trim().isEmpty()
                                ? activity.localize(error)
                                : translation.trim() + "\n\n" + activity.localize(error)
                );
                activity.refreshTranslationCard();
                break;
            case 3:
                MainActivity activity2 = (MainActivity) this.activity;
                Conversation2 conv = (Conversation2) this.view;
                ChatMessage targetMessage = (ChatMessage) this.payload;
                String targetLang = (String) this.callback;
                // A null or blank translation becomes "", and then no notice text is built.
                String cleanTranslation = translation != null && !translation.trim().isEmpty()
                        ? translation.trim()
                        : "";
                String visibleTranslation = cleanTranslation.isEmpty()
                        ? ""
                        : TranslationEngine.buildNotice(error);
                // The untrimmed translation is passed on; the needs-review flag comes from the
                // error text.
                ChatMessage updated = ChatUtils.applyEdit(
                        conv == null ? null : conv.messages,
                        targetMessage,
                        targetLang,
                        true,
                        translation,
                        visibleTranslation,
                        CommunicatorUtils.isNeedsReviewTranslation(error)
                );
                // A null result from applyEdit means nothing changed, so no cache write and no
                // toast.
                if (updated != null) {
                    activity2.chatStore.updateConversationCache(activity2.groups);
                    boolean unavailable = cleanTranslation.isEmpty();
                    // Three outcomes: empty text with a stored translation asks for review, empty
                    // text without one shows the failure text, and a non-empty result shows
                    // "Translation updated.".
                    String status = unavailable && activity2.lookupTranslation(updated) != null
                            ? activity2.localize("Translation needs review. Open the message to preview it.")
                            : unavailable
                            ? activity2.translationFailureText(error)
                            : "Translation updated.";
                    Toast.makeText(
                            activity2,
                            status,
                            0
                    ).show();
                }
                break;
            default:
                TranslationEngine engine = (TranslationEngine) this.activity;
                AtomicBoolean completed = (AtomicBoolean) this.view;
                MultiActionTask timeoutTask = (MultiActionTask) this.payload;
                TextResultListener listener = (TextResultListener) this.callback;
                // The shared flag lets only the first call through; that call cancels the pending
                // timeout task and passes the result on, and later calls are dropped.
                if (completed.compareAndSet(false, true)) {
                    engine.mainHandler.removeCallbacks(timeoutTask);
                    listener.onTextReady(
                            translation,
                            error,
                            complete
                    );
                }
                break;
        }
    }
}
