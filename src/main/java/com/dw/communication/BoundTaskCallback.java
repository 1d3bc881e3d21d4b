/*
 * Lets one class serve as many different callbacks by holding three untyped values. Each interface
 * method casts owner, arg and callback to the types it needs, so an instance works only through
 * the method whose types it was built with; any other call throws ClassCastException. The methods
 * cover copying hash-checked document chunks, relaying model-download progress, chaining
 * language-readiness checks, filtering translated text for display, building a site-creation
 * request, reporting a translation result, signalling a failure to a waiting thread, listing
 * action requests and recording a granted language.
 */
package com.dw.communication;

import android.location.Location;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.CallTask;
import app.bridge.MultiHandler;
import util.StringFormatter;
import app.proofreading.AiCoreProofreaderClient;
import app.remote.BackendClient;
import app.webview.ActionCallback;
import app.webview.FailureListener;

public final class BoundTaskCallback implements JsonSource, JsonParser, FailureListener, PairListener, TextResultListener, ProgressListener, ProgressListener3, ActionCallback, StateListener {
    public final Object owner;
    public final Object arg;
    public final Object callback;

    public BoundTaskCallback(Object owner, Object arg, Object callback) {
        this.owner = owner;
        this.arg = arg;
        this.callback = callback;
    }

    /**
     * Fills the same three fields as the other constructor, but the string comes last, so the
     * second and third arguments swap places between the two overloads.
     */
    public BoundTaskCallback(Object owner, Object callback, String arg) {
        this.owner = owner;
        this.callback = callback;
        this.arg = arg;
    }

    /**
     * Reads owner as the recovery client, arg as the chunk key and callback as the target stream,
     * and returns the parsed manifest once every chunk has been copied.
     */
    @Override
    public Object parse(JSONObject jsonObject) throws CodedException, IOException {
        DocumentRecoveryClient deltaDownloadClient;
        deltaDownloadClient = (DocumentRecoveryClient) this.owner;
        String str;
        str = (String) this.arg;
        OutputStream outputStream;
        outputStream = (OutputStream) this.callback;
        ChunkInfo manifest;
        manifest = RecoveryUtils.parseManifest(jsonObject.optJSONObject("manifest"));
        List list;
        list = (List) manifest.chunkSha256;
        // Both the "verified" state and a matching chunk count are required; a missing "chunks"
        // key reads as -1, so a three-hash manifest with no count is rejected as local_missing.
        if (!"verified".equals(jsonObject.optString("local")) || jsonObject.optInt("chunks", -1) != list.size()) {
            throw DocumentRecoveryClient.exception("local_missing", "The saved document is incomplete.");
        }
        // Every chunk is checked against its recorded hash before it is written
        for (int i = 0; i < list.size(); ++i) {
            byte[] bs;
            bs = deltaDownloadClient.readChunk(i, str);
            // The session is checked after each chunk is read and before the chunk is hashed or
            // written.
            deltaDownloadClient.ensureSessionActive();
            if (!RecoveryUtils.sha256Hex(bs).equals(list.get(i))) {
                throw DocumentRecoveryClient.exception("local_corrupt", "Local document changed.");
            }
            // A chunk is written only after its hash matches, but chunks before a failing one are
            // already in the stream when local_corrupt is thrown.
            outputStream.write(bs);
        }
        // Flushing happens only after the last chunk, so a failed copy returns without a flush.
        outputStream.flush();
        return manifest;
    }

    /**
     * A set paused flag turns the progress report into an IllegalStateException that propagates to
     * whoever reported the progress; otherwise the percentage from ModelManager.percent is
     * forwarded with a fixed status label.
     */
    @Override
    public void onProgress(long done, long total) {
        ModelManager modelManager;
        modelManager = (ModelManager) this.owner;
        MultiHandler multiHandler;
        multiHandler = (MultiHandler) this.arg;
        ModelSpec modelSpec;
        modelSpec = (ModelSpec) this.callback;
        if (modelManager.paused.get()) {
            throw new IllegalStateException("Download paused. Progress is saved and will resume.");
        }
        modelManager.reportModelState(multiHandler, modelSpec, ModelManager.percent(done, total), "Receiving secure backup");
    }

    @Override
    public void onProgress(DownloadState downloadState, long done, long total) {
        LanguageDetector downloadController;
        downloadController = (LanguageDetector) this.owner;
        ClosableProgressListener closableProgressListener;
        closableProgressListener = (ClosableProgressListener) this.callback;
        String str;
        str = (String) this.arg;
        // READY, and any state other than DOWNLOADABLE or DOWNLOADING, is passed to the listener
        // unchanged with no download started.
        if (downloadState == DownloadState.READY) {
            closableProgressListener.onProgress(downloadState, done, total);
            return;
        }
        if (downloadState != DownloadState.DOWNLOADABLE && downloadState != DownloadState.DOWNLOADING) {
            closableProgressListener.onProgress(downloadState, done, total);
            return;
        }
        int requestId;
        requestId = downloadController.requestId;
        long[] lArr;
        // A one-element array gives the progress callback a long it can update in place.
        lArr = new long[]{0L};
        // The listener sees DOWNLOADING at 0 of 0 before the download request is made, even when
        // the state was DOWNLOADABLE.
        closableProgressListener.onProgress(DownloadState.DOWNLOADING, 0L, 0L);
        AiCoreProofreaderClient client;
        try {
            client = downloadController.recognizer;
            CompanyChoice progressCallback;
            progressCallback = new CompanyChoice(downloadController, lArr, requestId, closableProgressListener, str);
            // The running request is kept in pendingTask; the current requestId goes to the
            // progress callback with it.
            downloadController.pendingTask = client.runRequest(com.google.android.gms.internal.mlkit_genai_proofreading.g6_2.d(client.ensureBound(), new app.proofreading.FeatureDownloadStep(client, progressCallback, 2), client.connection.h), null);
        } catch (RuntimeException | LinkageError e) {
            closableProgressListener.onProgress(DownloadState.ERROR, 0L, 0L);
            return;
        }
    }

    /**
     * A false result ends the chain at once; a true one goes on to check the request's source
     * language, with the same callback receiving the final answer.
     */
    @Override
    public void onStateChanged(boolean ready) {
        TranslationManager translationManager;
        translationManager = (TranslationManager) this.owner;
        TranslationCallback translationCallback;
        translationCallback = (TranslationCallback) this.arg;
        TranslationRequest translationRequest;
        translationRequest = (TranslationRequest) this.callback;
        if (!ready) {
            translationCallback.onStateChanged(false);
            return;
        }
        translationManager.checkLanguageReady(translationRequest.sourceLanguage, translationCallback);
    }

    /**
     * Results are dropped when the state condition no longer holds. Otherwise the text is trimmed,
     * with null read as empty, and is valid only when it has 1 to 16000 characters. For example "
     * hola " shows "hola" as valid; empty text shows the unavailable message built from detail;
     * 16001 characters show the limit message and are marked invalid.
     */
    @Override
    public void onTextReady(String translation, String detail, boolean flag) {
        MainActivity mainActivity;
        boolean paused;
        boolean valid;
        StateMatchCondition stateMatchCondition;
        UiThreadNotifier uiThreadNotifier;
        mainActivity = (MainActivity) this.owner;
        stateMatchCondition = (StateMatchCondition) this.arg;
        uiThreadNotifier = (UiThreadNotifier) this.callback;
        paused = MainActivity.previewsPaused;
        if (!stateMatchCondition.getAsBoolean()) {
            return;
        }
        String text;
        text = translation == null ? "" : translation.trim();
        valid = !text.isEmpty() && text.length() <= 16000;
        detail = text.isEmpty() ? mainActivity.translationUnavailableMessage(detail) : (text.length() > 16000 ? mainActivity.localize("Translation exceeds the local text limit.") : text);
        uiThreadNotifier.accept(detail, valid);
    }

    /**
     * Builds the createSite body: companyId comes from the company's "id", or "" if absent, and
     * each call draws a new random requestId, so a repeated call sends a different id.
     */
    @Override
    public JSONObject fetchJson(String token) throws IOException, JSONException {
        JSONObject company;
        String name;
        company = (JSONObject) this.owner;
        name = (String) this.arg;
        Location location;
        location = (Location) this.callback;
        int code;
        code = AttendanceActivity.NONE_CODE;
        JSONObject body;
        body = new JSONObject().put("companyId", company.optString("id")).put("requestId", UUID.randomUUID().toString()).put("name", name);
        // Coordinates and a fixed 150 m radius are added only when a location is known; latitude
        // and longitude each pass through roundTo with 4.
        if (location != null) {
            body.put("lat", AttestationTokens.roundTo(4, location.getLatitude())).put("lon", AttestationTokens.roundTo(4, location.getLongitude())).put("radiusM", 150);
        }
        return ApiClient.post(token, "createSite", body);
    }

    @Override
    public void deliverPair(String translated, String error) {
        RemoteCallback remoteCallback;
        remoteCallback = (RemoteCallback) this.owner;
        String targetLanguage;
        targetLanguage = (String) this.arg;
        String sourceLanguage;
        sourceLanguage = (String) this.callback;
        // Whitespace-only text counts as no translation; real text is sent trimmed along with the
        // target language and a status line.
        if (translated != null && !translated.trim().isEmpty()) {
            remoteCallback.onEvent(translated.trim(), targetLanguage, StringFormatter.concat("Translated into ", targetLanguage, " on this device."));
            return;
        }
        // A non-empty error is passed on as given; a null or empty one is replaced by a
        // description built from the two languages.
        remoteCallback.onMessage(error != null && !error.isEmpty() ? error : ChatUtils.describeTranslatorUnavailable(sourceLanguage, targetLanguage));
    }

    @Override
    public void onFailure(Exception exc) {
        Consumer consumer;
        consumer = (Consumer) this.owner;
        AtomicReference atomicReference;
        atomicReference = (AtomicReference) this.arg;
        CountDownLatch countDownLatch;
        countDownLatch = (CountDownLatch) this.callback;
        // Reporting comes first and the latch is released last, so a thread waiting on the latch
        // finds the exception already stored in the reference.
        consumer.accept(AssetPackLoader.errorToJson(exc).toString());
        atomicReference.set(exc);
        countDownLatch.countDown();
    }

    /**
     * Sends the "list" action for the conversation id and returns the task's owner as the result;
     * a task whose flag is false becomes an IllegalStateException.
     */
    public JSONObject loadActionRequests() throws JSONException {
        BackendClient backendClient;
        Conversation2 conversation;
        Session session;
        boolean paused;
        backendClient = (BackendClient) this.owner;
        conversation = (Conversation2) this.arg;
        session = (Session) this.callback;
        paused = MainActivity.previewsPaused;
        CallTask task;
        task = backendClient.sendActionRequest(session, "list", new JSONObject().put("conversationId", conversation.id));
        if (!task.flag) {
            throw new IllegalStateException("Action requests unavailable.");
        }
        return (JSONObject) task.owner;
    }

    @Override
    public void onSuccess(Object obj) {
        TranslationManager translationManager;
        translationManager = (TranslationManager) this.owner;
        String string;
        string = (String) this.arg;
        StateListener stateListener;
        stateListener = (StateListener) this.callback;

        boolean granted;
        // Only Boolean.TRUE counts as granted; null gives false.
        granted = Boolean.TRUE.equals((Boolean) obj);

        if (granted) {
            translationManager.setLanguageReady(string, true);
        }
        // The listener is told the outcome either way, but the language is marked ready only when
        // it was granted.
        stateListener.onStateChanged(granted);
    }
}
