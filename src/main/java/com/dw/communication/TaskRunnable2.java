/*
 * Runs one of many unrelated jobs, picked by an integer kind and fed through four untyped slots
 * that each branch casts back to the types it expects. The jobs cover form attachments (opening a
 * downloaded file, reading picked files, uploading one payload, reporting an upload failure), a
 * chat sync that re-posts itself every 15 seconds, a transcription dialog update, a menu action, a
 * pack-state lookup and several telemetry events. Many of the telemetry branches share a device
 * language-tag list that is built once under a class lock and then reused. The remote config job
 * reads a stored config first and only fetches over the network when nothing valid is stored or
 * the stored copy is older than a day. Each constructor fills the slots in its own order, so the
 * caller must choose the constructor whose layout matches the casts in the branch for that kind.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import com.google.android.gms.internal.mlkit_genai_proofreading.b6_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.b_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.c;
import com.google.android.gms.internal.mlkit_genai_proofreading.eh;
import com.google.android.gms.internal.mlkit_genai_proofreading.kl;
import com.google.android.gms.internal.mlkit_genai_proofreading.ll;
import com.google.android.gms.internal.mlkit_genai_proofreading.nk;
import com.google.android.gms.internal.mlkit_genai_proofreading.o2_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.s2_2;
import com.google.android.gms.internal.mlkit_genai_proofreading.tj;
import com.google.android.play.core.assetpacks.bs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a kind and four slots that only run interprets; a slot whose type does not match the cast
 * in its branch fails with ClassCastException when run is called, not when the instance is built.
 */
public final class TaskRunnable2 implements Runnable {
    /**
     * Selects the branch in run; kinds 0 to 17 each have their own case, and every other value,
     * including negatives, falls to the default model-download logging branch.
     */
    public final int kind;
    /**
     * Their meaning depends entirely on kind, for example attacher, file, view and JSON item for
     * kind 2, or completion, client, date and stats for kind 15.
     */
    public final Object first, second, third, fourth;

    /**
     * Puts event in first, text in second, logger in third and request in fourth, the layout that
     * the logging branches such as 8, 11, 13, 14, 16 and 17 read back.
     */
    public TaskRunnable2(Object logger, Object request, Enum event, String text, int kind) {
        this.kind = kind;
        third = logger;
        fourth = request;
        first = event;
        second = text;
    }

    /**
     * Stores the four objects in positional order; kinds 4 and 5 are built this way, as the
     * failure path of kind 4 shows.
     */
    public TaskRunnable2(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Rotates the arguments so the fourth object lands in first; the boolean only keeps this
     * overload's signature distinct from the positional one above and is never read.
     */
    public TaskRunnable2(Object second, Object third, Object fourth, Object first, int kind, boolean ignored) {
        this.kind = kind;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.first = first;
    }

    /**
     * Fixes kind to 2 and stores questionView in third and attachmentItem in fourth, the reverse
     * of the parameter order, matching the casts in case 2.
     */
    public TaskRunnable2(FormEvidenceAttacher attacher, File file, JSONObject attachmentItem, QuestionView questionView) {
        kind = 2;
        first = attacher;
        second = file;
        fourth = attachmentItem;
        third = questionView;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Only case 10 uses this total, summing over every pack name before building its result.
        long totalBytes = 0L;

        switch (kind) {
            case 0 -> {
                CompanyPeopleActivity activity = (CompanyPeopleActivity) first;
                String string = (String) second;
                x0.f_2 target = (x0.f_2) third;
                JSONObject payload = (JSONObject) fourth;
                // The flag is cleared before the post, so postToPage runs while the page is marked
                // as not closing.
                activity.pageClosing.set(false);
                activity.postToPage(string, target, payload);
            }
            case 1 -> {
                PeopleSearchDialog contactScreen = (PeopleSearchDialog) first;
                MainActivity mainActivity = (MainActivity) second;
                app.remote.BackendClient backendClient = (app.remote.BackendClient) third;
                BooleanSupplier booleanSupplier = (BooleanSupplier) fourth;
                // Does nothing once the dialog is gone; otherwise the current dialog is dismissed
                // and a fresh one opens on the groups tab with empty strings.
                if (contactScreen.isAlive()) {
                    ListTab contactKind = ListTab.GROUPS;
                    PeopleSearchDialog.dismissCurrent();
                    new PeopleSearchDialog(mainActivity, "", "", contactKind, backendClient,
                            booleanSupplier, new androidx.emoji2.text.p_2(5)).show();
                }
            }
            case 2 -> {
                FormEvidenceAttacher formEvidenceAttacher = (FormEvidenceAttacher) first;
                File file = (File) second;
                JSONObject attachmentItem = (JSONObject) fourth;
                QuestionView questionView = (QuestionView) third;
                // The uploading flag is cleared on both branches, so a closed form and a shown
                // file leave it in the same state.
                formEvidenceAttacher.uploading = false;
                // When the uploader is no longer open, the downloaded file is deleted instead of
                // shown, and the result of delete is ignored.
                if (!formEvidenceAttacher.uploader.isOpen()) {
                    file.delete();
                } else {
                    try {
                        // The authority is the package name plus ".files"; if no FileProvider is
                        // registered under it, getUriForFile throws IllegalArgumentException,
                        // which the catch below turns into a status message.
                        Uri uri = FileProvider.getUriForFile(
                                formEvidenceAttacher.activity,
                                formEvidenceAttacher.activity.getPackageName() + ".files",
                                file);
                        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen
                        // viewer read the content URI; the ClipData set next carries the same URI
                        // so the grant still applies after the intent goes through the chooser.
                        Intent intent = new Intent("android.intent.action.VIEW")
                                .setDataAndType(uri, attachmentItem.optString("mime"))
                                .addFlags(1);
                        intent.setClipData(ClipData.newRawUri("Attachment", uri));
                        formEvidenceAttacher.activity.startActivity(
                                Intent.createChooser(intent, "Open attachment"));
                        // An empty, non-error status is set only after startActivity returns
                        // without throwing.
                        questionView.setStatus("", false, false);
                    } catch (Exception e) {
                        // Any failure lands here, including a device with no app for the MIME
                        // type; getMessage can be null, and that null is passed through unchanged.
                        questionView.setStatus(e.getMessage(), false, false);
                    }
                }
            }

            case 3 -> {
                FormEvidenceAttacher attacher = (FormEvidenceAttacher) first;
                QuestionView questionView = (QuestionView) second;
                File localFile = (File) third;
                ArrayList<Uri> uris = (ArrayList<Uri>) fourth;
                FormGuard uploader = attacher.uploader;
                MainActivity activity = attacher.activity;
                // Payloads collect in order, so if reading fails on the third URI, the first two
                // are already here and get cleared further down.
                ArrayList<DigestedPayload> payloads = new ArrayList<>();

                Exception failure;
                try {
                    // Called before any reading and again before each URI, so if it throws once
                    // the uploader closes, the batch stops at the next file and goes to the catch.
                    uploader.warnIfClosed();
                    // Only a question whose type is exactly "photo" marks picked documents as
                    // photos; a missing type yields an empty string and counts as not a photo.
                    boolean isPhoto = "photo".equals(questionView.question.optString("type"));

                    // A non-null localFile means a single captured image, which is always labelled
                    // image/jpeg and flagged true whatever the question type, and the URI list is
                    // not read.
                    if (localFile != null) {
                        // A captured photo is sent on its own; picked documents are only read otherwise.
                        try (FileInputStream input = new FileInputStream(localFile)) {
                            // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, the same cap used
                            // for picked documents.
                            byte[] bytes = StreamUtils.readLimited(
                                    input, 5 * 1024 * 1024);

                            payloads.add(new DigestedPayload(
                                    localFile.getName(),
                                    "image/jpeg",
                                    bytes,
                                    true));
                        }
                    } else {
                        // URIs are handled one at a time, in list order, and each adds at most one
                        // payload.
                        Iterator<Uri> iterator = uris.iterator();

                        while (iterator.hasNext()) {
                            final Uri uri = iterator.next();
                            uploader.warnIfClosed();

                            // Only content: URIs pass; a null URI or a file: URI fails the check
                            // with the selection message.
                            AppPrefs.requireInput(
                                    "Invalid file selection.",
                                    uri != null
                                            && "content".equals(uri.getScheme())
                            );

                            // These defaults hold when the provider returns no row: an empty name
                            // and a size of -1 meaning unknown.
                            String name = "";
                            long size = -1L;

                            final String[] projection = {
                                    OpenableColumns.DISPLAY_NAME,
                                    OpenableColumns.SIZE
                            };

                            // query may return null; try-with-resources accepts a null resource
                            // and simply skips closing it, and the null check below then leaves
                            // the defaults in place.
                            try (Cursor cursor = activity.getContentResolver()
                                    .query(uri, projection, null, null, null)) {

                                if (cursor != null && cursor.moveToFirst()) {
                                    name = cursor.getString(0);

                                    // Providers may leave SIZE null when they do not know the
                                    // length, in which case size stays -1.
                                    if (!cursor.isNull(1)) {
                                        size = cursor.getLong(1);
                                    }
                                }
                            }

                            // getType can return null for an unknown type, and that null goes
                            // straight into validation and the payload.
                            String mimeType = activity.getContentResolver().getType(uri);

                            // An unknown size of -1 is passed as 1 so validation sees a positive
                            // size; a stream longer than expected is still bounded by the 5 MiB
                            // read limit below.
                            AppPrefs.validateAttachment(
                                    size >= 0 ? size : 1,
                                    name,
                                    mimeType,
                                    isPhoto
                            );

                            byte[] bytes;
                            try (InputStream input =
                                         activity.getContentResolver().openInputStream(uri)) {
                                bytes = StreamUtils.readLimited(
                                        input,
                                        5 * 1024 * 1024
                                );
                            }

                            payloads.add(new DigestedPayload(
                                    name,
                                    mimeType,
                                    bytes,
                                    isPhoto));
                        }
                    }

                    // On success the whole batch is handed to the UI thread as kind 6 of the other
                    // runnable, and the return skips the cleanup meant for failures.
                    activity.runOnUiThread(new app.constraints.TaskRunnable(
                            6,
                            attacher,
                            payloads,
                            questionView,
                            false));

                    return;
                } catch (Exception e) {
                    failure = e;
                }

                // Runs only on failure: each payload read so far has its key cleared before the
                // error is reported.
                for (DigestedPayload payload : payloads) {
                    payload.clearKey();
                }

                // The error is reported on the UI thread, and nothing is uploaded from this
                // branch.
                activity.runOnUiThread(new FailureReportRunnable(
                        attacher,
                        questionView,
                        failure,
                        1));
            }

            case 4 -> {
                FormEvidenceAttacher formEvidenceAttacher = (FormEvidenceAttacher) first;
                QuestionView questionView = (QuestionView) second;
                DigestedPayload digestedPayload = (DigestedPayload) third;
                List<DigestedPayload> list = (List<DigestedPayload>) fourth;
                Activity activity = formEvidenceAttacher.activity;
                // The upload blocks the current thread, and the UI is only touched through
                // runOnUiThread.
                try {
                    // The question id comes from the question JSON; a missing id is sent as an
                    // empty string.
                    JSONObject jsonObject = formEvidenceAttacher.requestTracker.uploadEvidence(
                            formEvidenceAttacher.sessionId,
                            formEvidenceAttacher.formId,
                            questionView.question.optString("id"),
                            digestedPayload,
                            formEvidenceAttacher.uploader);
                    QuestionView qv = questionView;
                    // The server reply, the payload and the remaining list go to the UI-thread
                    // handler, kind 2 of that class.
                    support.UploadRunnable r =
                            new support.UploadRunnable(formEvidenceAttacher, digestedPayload, list, qv, jsonObject, 2);
                    // If posting the success handler throws, the same kind-5 failure path runs as
                    // for a failed upload.
                    try {
                        activity.runOnUiThread(r);
                    } catch (Exception e) {
                        // Builds kind 5 with attacher, view, exception and payload in slots one to
                        // four, the exact order case 5 casts them back from.
                        activity.runOnUiThread(new TaskRunnable2(
                                formEvidenceAttacher, questionView, e, digestedPayload, 5));
                    }
                } catch (Exception e) {
                    activity.runOnUiThread(new TaskRunnable2(
                            formEvidenceAttacher, questionView, e, digestedPayload, 5));
                }
            }
            case 5 -> {
                FormEvidenceAttacher formEvidenceAttacher2 = (FormEvidenceAttacher) first;
                QuestionView questionView2 = (QuestionView) second;
                Throwable message = (Exception) third;
                DigestedPayload digestedPayload2 = (DigestedPayload) fourth;
                // The flag is cleared whether or not the form is still open, so a new upload can
                // start.
                formEvidenceAttacher2.uploading = false;
                // An open uploader shows the error on the question; a closed one discards the
                // payload's key and clears all attacher state instead.
                if (formEvidenceAttacher2.uploader.isOpen()) {
                    questionView2.setStatus(message.getMessage(), false, true);
                } else {
                    digestedPayload2.clearKey();
                    formEvidenceAttacher2.clearAll();
                }
            }
            case 6 -> {
                MainActivity conversation = (MainActivity) first;
                // Keeps polling only while the same chat is still the current one.
                if (conversation.currentChat == (Conversation2) second) {
                    LinearLayout linearLayout = (LinearLayout) third;
                    ScrollView scrollView = (ScrollView) fourth;
                    LinkedHashMap<String, String> linkedHashMap = conversation.pendingMessages;
                    // resetSession runs first, and isReady is consulted only when it returns
                    // false, because of short-circuit evaluation.
                    if (conversation.session2.resetSession() || conversation.session2.isReady()) {
                        // Acts as an in-flight guard; it is set to true before the thread starts
                        // and nothing in this method sets it back, so a new sync starts only after
                        // other code clears it.
                        if (!conversation.hasSelection) {
                            conversation.flushPendingEvents();
                            Session session = conversation.currentSession;
                            String str = ((Conversation2) second).id;
                            // The cursor cached for this chat id is used first; a missing or blank
                            // one is looked up in the chat store and cached only if non-empty, so
                            // an empty result is looked up again on the next tick.
                            String string2 = linkedHashMap.get(str);
                            if (string2 == null || string2.trim().isEmpty()) {
                                string2 = conversation.chatStore.getSyncCursor(conversation.accountKey, str, ((Conversation2) second).messages);
                                if (!string2.isEmpty()) {
                                    linkedHashMap.put(str, string2);
                                }
                            }

                            conversation.hasSelection = true;
                            // The sync runs on a new background thread as ActivityTask kind 16 and
                            // gets the session captured at this moment.
                            new Thread(new ActivityTask(conversation, (Conversation2) second, session, string2, scrollView, linearLayout, 16), "acme-chat-sync").start();
                        }
                    }
                    // Re-posts this same runnable every 15,000 ms while the chat stays current,
                    // whether or not a sync was started on this tick.
                    conversation.mainHandler2.postDelayed(this, 15000L);
                }
            }
            case 7 -> {
                TranscribeDialog dialog = (TranscribeDialog) first;
                String key = (String) second;
                Boolean flag = (Boolean) third;
                String text = (String) fourth;
                android.app.AlertDialog alertDialog = dialog.dialog;

                // Drops stale results: nothing changes unless the dialog is still active and the
                // key equals its current transcriptText.
                if (dialog.isActive() && key.equals(dialog.transcriptText)) {
                    // The Boolean is unboxed here, so a null flag would throw
                    // NullPointerException; the text and buttons are updated whether or not the
                    // callback runs.
                    if (flag) {
                        dialog.callback.accept(key, text);
                    }

                    dialog.detailView.setText(text);
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
            case 8 -> {
                eh msg = (eh) first;
                b_2 request = (b_2) third;
                c c = (c) fourth;
                String text = (String) second;
                // The message is stored on the record that the event holds before the event
                // parameters are built.
                DataRecord p = (DataRecord) c.a;
                p.value = msg;
                ll details = (ll) p.body;
                String locale;
                // A non-empty value passes through common.Checks.check; null details, a null value
                // or an empty string all become "NA".
                if (details != null && (locale = details.d) != null && !locale.isEmpty()) {
                    common.Checks.check(locale);
                } else {
                    locale = "NA";
                }
                kl params = new kl();
                params.a = request.a;
                params.b = request.b;
                s2_2 list;
                // The static b_2.i list is filled once under the class lock, so concurrent first
                // calls build it only once; later runs reuse it even if the device languages
                // change.
                synchronized (b_2.class) {
                    list = b_2.i;
                    if (list == null) {
                        locales.LocaleListWrapper localeList = tj.a(Resources.getSystem().getConfiguration());
                        Object[] tags = new Object[4];
                        int count = 0;
                        int i = 0;
                        // Collects a BCP 47 language tag for each configured locale, in order,
                        // growing the array through b6_2.a when it is full.
                        while (i < localeList.size()) {
                            Locale loc = localeList.get(i);
                            common.Logger logger = support.Loggers.DEFAULT;
                            String tag = loc.toLanguageTag();
                            int length = tags.length;
                            int next = count + 1;
                            int capacity = b6_2.a(length, next);
                            if (capacity > length) {
                                tags = Arrays.copyOf(tags, capacity);
                            }
                            tags[count] = tag;
                            i++;
                            count = next;
                        }
                        list = o2_2.l(tags, count);
                        b_2.i = list;
                    }
                }
                params.f = list;
                params.h = Boolean.TRUE;
                params.d = locale;
                params.c = text;
                // An explicit version value wins; otherwise the value comes from request.d.
                params.e = request.f.isPresent() ? (String) request.f.get() : request.d.d();
                params.j = 10;
                params.k = request.h;
                c.b = params;
                request.c.a(c);
            }
            case 9 -> {
                e.d_2 popup = (e.d_2) ((app.bridge.MultiHandler) first).target;
                e.h_2 menuEntry = (e.h_2) third;
                e.c level = (e.c) second;
                // closeImmediately is true only for the duration of the level.b.c(false) call and
                // is restored to false right after.
                if (level != null) {
                    popup.closeImmediately = true;
                    level.b.c(false);
                    popup.closeImmediately = false;
                }
                // The action runs only for an entry that is both enabled and has a submenu;
                // otherwise this branch does nothing more.
                if (menuEntry.isEnabled() && menuEntry.hasSubMenu()) {
                    ((e.g_2) fourth).performAction(menuEntry, null, 4);
                }
            }
            case 10 -> {
                oblanex.session.PackLoader packStates = (oblanex.session.PackLoader) second;
                List<String> names = (List<String>) third;
                wiring.ServiceRef serviceRef = (wiring.ServiceRef) fourth;
                tasks.CompletionSource completion = (tasks.CompletionSource) first;
                HashMap<String, bs> hashMap = new HashMap<>();
                for (String str : names) {
                    packs.PackStorage storage = ((packs.PackService) serviceRef.target).storage;
                    // The result of this first lookup is not used.
                    try {
                        storage.locate(str);
                    } catch (IOException ignored) {
                    }
                    // Status 4 means storage found the pack; a null lookup or an IOException both
                    // give 8.
                    int status;
                    try {
                        if (storage.locate(str) != null) {
                            status = 4;
                        } else {
                            status = 8;
                        }
                    } catch (IOException e) {
                        status = 8;
                    }
                    bs state;
                    // If one pack fails to load, the completion fails and the return stops the
                    // loop, so no partial result is ever completed.
                    try {
                        state = packStates.load(status, str);
                    } catch (oblanex.session.PackException e) {
                        completion.fail(e);
                        return;
                    }
                    // Each state's e value adds to the total; an empty name list completes with 0
                    // and an empty map.
                    totalBytes += state.e;
                    hashMap.put(str, state);
                }
                completion.complete(new oblanex.session.PackTaskResult(totalBytes, hashMap));
            }

            case 11 -> {
                metrics.MetricsLogger logger = (metrics.MetricsLogger) third;
                app.remote.LogEvent event = (app.remote.LogEvent) fourth;
                metrics.MetricEvent eventType = (metrics.MetricEvent) first;
                String string3 = (String) second;

                builders.LogEntry entry = (builders.LogEntry) event.builder;
                entry.kind = eventType;
                metrics.ModelStatus modelInfo = (metrics.ModelStatus) entry.info;
                // Falls back to "NA" when the info is missing or its hash is null or empty.
                String modelHash = modelInfo == null || modelInfo.hash == null || modelInfo.hash.isEmpty()
                        ? "NA" : modelInfo.hash;
                event.params = logger.eventFor(modelHash, string3);

                logger.transport.send(event);
            }

            case 12 -> {
                metrics.MetricsLogger logger = (metrics.MetricsLogger) second;
                app.remote.LogEvent event = (app.remote.LogEvent) third;
                metrics.DownloadInfo info = (metrics.DownloadInfo) fourth;
                app.models.BaseModel model = (app.models.BaseModel) first;
                metrics.MetricEvent eventType = metrics.MetricEvent.MODEL_DOWNLOAD;
                builders.LogEntry entry = (builders.LogEntry) event.builder;
                entry.kind = eventType;
                // An explicit override name wins over the version looked up by sdkName.
                tasks.OptionalValue override = logger.overrideName;
                String loggingId;
                if (override.isPresent()) {
                    loggingId = (String) override.get();
                } else {
                    String sdkName = logger.sdkName;
                    loggingId = common.Versions.INSTANCE.lookup(sdkName);
                }
                event.params = logger.eventFor("NA", loggingId);
                support.DownloadTimes times = logger.downloadTimes;
                common.Logger log = metrics.MetricsLogs.LOG;
                support.ModelKind modelKind = info.modelKind;
                shared.Dispatcher dispatcher = new shared.Dispatcher(9, false);
                remote.ModelDescriptor descriptor = new remote.ModelDescriptor();
                // The descriptor is keyed by a hash of the model name and always marked as a cloud
                // source with an empty path.
                descriptor.hash = naming.ModelHashes.hashOf(model.getModelName());
                descriptor.source = metrics.Source.CLOUD;
                descriptor.path = "";

                // Model kind ordinals: 2 translate, 4 custom, 5 digital ink.
                int ordinal = modelKind.ordinal();
                // Any ordinal other than 2, 4 or 5 maps to TYPE_UNKNOWN; for example, ordinal 3
                // gives TYPE_UNKNOWN and ordinal 4 gives CUSTOM.
                descriptor.type = ordinal != 2
                        ? ordinal != 4 ? ordinal != 5 ? metrics.ModelType.TYPE_UNKNOWN : metrics.ModelType.BASE_DIGITAL_INK
                        : metrics.ModelType.CUSTOM : metrics.ModelType.BASE_TRANSLATE;
                dispatcher.content = new metrics.ModelInfo(descriptor);
                metrics.DownloadOptions options = new metrics.DownloadOptions(dispatcher);
                ValueBag record = new ValueBag(7);
                record.label = info.modelName;
                record.detail = info.detail;
                record.amount = (long) info.size;
                record.head = options;

                // Duration runs from the recorded start to the recorded end; with no start it only
                // logs and leaves timing unset, and a missing end is set to now and saved so later
                // events report the same end.
                if (info.logDuration) {
                    long start = times.startTime(model);
                    if (start == 0L) {
                        log.debug("RemoteModelUtils", "Model downloaded without its beginning time recorded.");
                    } else {
                        long end = times.endTime(model);
                        if (end == 0L) {
                            end = SystemClock.elapsedRealtime();
                            times.setEndTime(model, end);
                        }
                        // Subtraction binds tighter than &, so the difference is masked to clear
                        // the sign bit: start 2000 and end 5000 give 3000, and a difference of -1
                        // would become Long.MAX_VALUE.
                        record.timing = end - start & 0x7fffffffffffffffL;
                    }
                }

                // Measures from the recorded start to the current clock, not to the saved end
                // time, and uses the same sign mask.
                if (info.logElapsed) {
                    long start = times.startTime(model);
                    if (start == 0L) {
                        log.debug("RemoteModelUtils", "Model downloaded without its beginning time recorded.");
                    } else {
                        record.outcome = SystemClock.elapsedRealtime() - start & 0x7fffffffffffffffL;
                    }
                }

                // The download details are attached to the entry before the whole event is sent.
                entry.detail = new metrics.DownloadLog(record);
                logger.transport.send(event);
            }

            case 13 -> {
                stats.StatsLogger request = (stats.StatsLogger) third;
                ByteBuffer2 c2 = (ByteBuffer2) fourth;
                stats.StatsEvent call = (stats.StatsEvent) first;
                String text = (String) second;
                String locale;
                builders.LogEntry entry = (builders.LogEntry) c2.owner;
                entry.kind = call;
                stats.StatsInfo number = (stats.StatsInfo) entry.info;
                // Missing info, a null hash or an empty hash all give "NA".
                if (number != null) {
                    locale = number.hash;
                    int level = stats.StatsSettings.LEVEL;
                    if (locale == null || locale.isEmpty()) {
                        locale = "NA";
                    }
                } else {
                    locale = "NA";
                }
                kl params = new kl();
                params.a = request.appId;
                params.b = request.appVersion;
                app.installs.BarcodeDetectorHandle result;
                // The static StatsLogger.languages handle is built once under the class lock and
                // shared by every later stats event.
                synchronized (stats.StatsLogger.class) {
                    result = stats.StatsLogger.languages;
                    if (result == null) {
                        locales.LocaleListWrapper localeList = tj.a(Resources.getSystem().getConfiguration());
                        Object[] objs = new Object[4];
                        int count = 0;
                        int i = 0;
                        while (i < localeList.size()) {
                            Locale loc = localeList.get(i);
                            common.Logger logger = support.Loggers.DEFAULT;
                            String str = loc.toLanguageTag();
                            int next = count + 1;
                            int length = objs.length;
                            // Grows to length + length/2 + 1: a full array of 4 becomes 7 on the
                            // fifth tag; if that is still too small, twice the highest bit of
                            // count is used, and a negative overflow is clamped to
                            // Integer.MAX_VALUE.
                            if (length < next) {
                                int capacity = length + (length >> 1) + 1;
                                if (capacity < next) {
                                    int highestOneBit = Integer.highestOneBit(count);
                                    capacity = highestOneBit + highestOneBit;
                                }
                                if (capacity < 0) {
                                    capacity = Integer.MAX_VALUE;
                                }
                                objs = Arrays.copyOf(objs, capacity);
                            }
                            objs[count] = str;
                            i++;
                            count = next;
                        }
                        app.installs.StatusMarker factory = app.installs.CopyRequestStatus.DEFAULT;
                        // A device with no configured locales gets the shared EMPTY handle instead
                        // of a new, empty one.
                        if (count == 0) {
                            result = app.installs.BarcodeDetectorHandle.EMPTY;
                        } else {
                            result = new app.installs.BarcodeDetectorHandle(objs, count);
                        }
                        stats.StatsLogger.languages = result;
                    }
                }
                params.f = result;
                params.h = Boolean.TRUE;
                params.d = locale;
                params.c = text;
                // An explicit version override wins over the value from versionSource.
                params.e = request.overrideVersion.isPresent() ? (String) request.overrideVersion.get() : request.versionSource.value();
                params.j = 10;
                params.k = request.flags;
                c2.params = params;
                request.transport.send(c2);
            }

            case 14 -> {
                app.installs.BarcodeDetectorHelper component = (app.installs.BarcodeDetectorHelper) third;
                app.remote.LogEvent envelope = (app.remote.LogEvent) fourth;
                app.installs.LogEventKind event = (app.installs.LogEventKind) first;
                String text = (String) second;
                DataRecord p = (DataRecord) envelope.builder;
                p.value = event;
                remote.RemoteInfo hg2 = (remote.RemoteInfo) p.body;
                String locale;
                // A null info, a null hash or an empty hash gives "NA".
                if (hg2 == null
                        || (locale = hg2.hash) == null
                        || locale.isEmpty()) {
                    locale = "NA";
                }
                kl params = new kl();
                params.a = component.appId;
                params.b = component.appVersion;
                app.installs.BarcodeDetectorHandle list;
                // Same build-once cache as the other logging branches, stored in
                // BarcodeDetectorHelper.instance, with array growth delegated to
                // remote.Support.expandedCapacity.
                synchronized (app.installs.BarcodeDetectorHelper.class) {
                    list = app.installs.BarcodeDetectorHelper.instance;
                    if (list == null) {
                        locales.LocaleListWrapper localeList = tj.a(Resources.getSystem().getConfiguration());
                        Object[] values = new Object[4];
                        int count = 0;
                        int i = 0;
                        while (i < localeList.size()) {
                            Locale locale2 = localeList.get(i);
                            common.Logger logger = support.Loggers.DEFAULT;
                            String str = locale2.toLanguageTag();
                            int next = count + 1;
                            int length = values.length;
                            if (length < next) {
                                values = Arrays.copyOf(values, remote.Support.expandedCapacity(length, next));
                            }
                            values[count] = str;
                            i++;
                            count = next;
                        }
                        app.installs.StatusMarker factory = app.installs.CopyRequestStatus.DEFAULT;
                        if (count == 0) {
                            list = app.installs.BarcodeDetectorHandle.EMPTY;
                        } else {
                            list = new app.installs.BarcodeDetectorHandle(values, count);
                        }
                        app.installs.BarcodeDetectorHelper.instance = list;
                    }
                }
                params.f = list;
                params.h = Boolean.TRUE;
                params.d = locale;
                params.c = text;
                params.e = component.overrideVersion.isPresent() ? (String) component.overrideVersion.get() : component.versionSource.value();
                params.j = 10;
                params.k = component.flags;
                envelope.params = params;
                component.transport.send(envelope);
            }
            case 15 -> {
                // Runs the remote config fetch on the current thread; its outcome is reported
                // through the completion held in the first slot.
                fetchRemoteConfig();
            }

            case 16 -> {
                shared.EventDispatcher request = (shared.EventDispatcher) third;
                ByteBuffer2 c2 = (ByteBuffer2) fourth;
                shared.EventName call = (shared.EventName) first;
                String text = (String) second;
                eventing.EventBuilder sc = (eventing.EventBuilder) c2.owner;
                sc.kind = call;
                usage.UsageInfo response = (usage.UsageInfo) sc.info;
                String locale;
                // Missing usage info, a null hash or an empty hash gives "NA".
                if (response != null) {
                    locale = response.hash;
                    int level = usage.UsageSettings.LEVEL;
                    if (locale == null || locale.isEmpty()) {
                        locale = "NA";
                    }
                } else {
                    locale = "NA";
                }
                kl params = new kl();
                params.a = request.appId;
                params.b = request.appVersion;
                app.installs.BarcodeDetectorHandle langs;
                // The shared EventDispatcher.languages handle is built once under the class lock,
                // with the same grow rule as case 13: 4 becomes 7 on overflow, and a negative size
                // is clamped to Integer.MAX_VALUE.
                synchronized (shared.EventDispatcher.class) {
                    langs = shared.EventDispatcher.languages;
                    if (langs == null) {
                        locales.LocaleListWrapper localeList = tj.a(Resources.getSystem().getConfiguration());
                        Object[] objs = new Object[4];
                        int count = 0;
                        int i = 0;
                        while (i < localeList.size()) {
                            Locale loc = localeList.get(i);
                            common.Logger logger = support.Loggers.DEFAULT;
                            String str = loc.toLanguageTag();
                            int next = count + 1;
                            int length = objs.length;
                            if (length < next) {
                                int capacity = length + (length >> 1) + 1;
                                if (capacity < next) {
                                    int highestOneBit = Integer.highestOneBit(count);
                                    capacity = highestOneBit + highestOneBit;
                                }
                                if (capacity < 0) {
                                    capacity = Integer.MAX_VALUE;
                                }
                                objs = Arrays.copyOf(objs, capacity);
                            }
                            objs[count] = str;
                            i++;
                            count = next;
                        }
                        app.installs.StatusMarker factory = app.installs.CopyRequestStatus.DEFAULT;
                        // An empty locale list maps to the shared EMPTY handle.
                        langs = count == 0 ? app.installs.BarcodeDetectorHandle.EMPTY : new app.installs.BarcodeDetectorHandle(objs, count);
                        shared.EventDispatcher.languages = langs;
                    }
                }
                params.f = langs;
                params.h = Boolean.TRUE;
                params.d = locale;
                params.c = text;
                params.e = request.overrideVersion.isPresent() ? (String) request.overrideVersion.get() : request.versionSource.value();
                params.j = 10;
                params.k = request.flags;
                c2.params = params;
                request.transport.send(c2);
            }

            case 17 -> {
                metrics.MetricsLogger component = (metrics.MetricsLogger) third;
                app.remote.LogEvent request = (app.remote.LogEvent) fourth;
                metrics.MetricEvent ac = (metrics.MetricEvent) first;
                String text = (String) second;
                nk ig = (nk) request.builder;
                ig.j = ac;
                metrics.ModelStatus cf2 = (metrics.ModelStatus) ig.i;
                String locale;
                // A present, non-empty hash goes through common.Checks.check; otherwise "NA" is
                // sent.
                if (cf2 != null
                        && (locale = cf2.hash) != null
                        && !locale.isEmpty()) {
                    common.Checks.check(locale);
                } else {
                    locale = "NA";
                }
                request.params = component.eventFor(locale, text);
                component.transport.send(request);
            }

            // Reached by kind 18 and above and by negatives; it mirrors case 12 but writes to the
            // nk builder and a DataRecord, and records only the start-to-end duration.
            default -> {
                metrics.MetricsLogger component = (metrics.MetricsLogger) second;
                app.remote.LogEvent request = (app.remote.LogEvent) third;
                metrics.DownloadInfo info = (metrics.DownloadInfo) fourth;
                app.models.BaseModel model = (app.models.BaseModel) first;
                metrics.MetricEvent ac = metrics.MetricEvent.MODEL_DOWNLOAD;
                nk ig = (nk) request.builder;
                ig.j = ac;
                tasks.OptionalValue cf2 = component.overrideName;
                String locale;
                // An override name wins over the version looked up by sdkName.
                if (cf2.isPresent()) {
                    locale = (String) cf2.get();
                } else {
                    String sdkName = component.sdkName;
                    locale = common.Versions.INSTANCE.lookup(sdkName);
                }
                request.params = component.eventFor("NA", locale);
                support.DownloadTimes d = component.downloadTimes;
                common.Logger log = metrics.MetricsLogs.LOG;
                support.ModelKind modelKind = info.modelKind;
                shared.Dispatcher builder = new shared.Dispatcher(9, false);
                remote.ModelDescriptor entry = new remote.ModelDescriptor();
                entry.hash = naming.ModelHashes.hashOf(model.getModelName());
                entry.source = metrics.Source.CLOUD;
                entry.path = "";

                // Model kind ordinals: 2 translate, 4 custom, 5 digital ink.
                metrics.ModelType m = switch (modelKind.ordinal()) {
                    case 2 -> metrics.ModelType.BASE_TRANSLATE;
                    case 5 -> metrics.ModelType.BASE_DIGITAL_INK;
                    case 4 -> metrics.ModelType.CUSTOM;
                    default -> metrics.ModelType.TYPE_UNKNOWN;
                };
                entry.type = m;
                builder.content = new metrics.ModelInfo(entry);

                metrics.DownloadOptions options = new metrics.DownloadOptions(builder);
                DataRecord record = new DataRecord(18);
                record.label = info.modelName;
                record.note = (String) info.detail;
                record.amount = (long) info.size;
                record.body = options;
                // With no recorded start it only logs at debug level; otherwise a missing end is
                // set to now and saved before the difference is stored.
                if (info.logDuration) {
                    long start = d.startTime(model);
                    if (start == 0L) {
                        metrics.MetricsLogs.LOG.debug("RemoteModelUtils", "Model downloaded without its beginning time recorded.");
                    } else {
                        long end = d.endTime(model);
                        if (end == 0L) {
                            end = SystemClock.elapsedRealtime();
                            d.setEndTime(model, end);
                        }
                        // Subtraction happens before the mask, so only the sign bit is cleared:
                        // end 9000 and start 4000 give 5000.
                        record.value = end - start & 0x7fffffffffffffffL;
                    }
                }

                ig.l = new metrics.DownloadLog(record);
                component.transport.send(request);
            }
        }
    }

    /**
     * Completes the completion with null whenever the listed exceptions are not thrown, even if no
     * config could be loaded or fetched, so callers must read the client's config to learn the
     * outcome. The finally block always finishes the stats and logs the fetch event, on success
     * and on failure.
     */
    private final void fetchRemoteConfig() {
        remote.RemoteConfigClient client = (remote.RemoteConfigClient) this.second;
        Date date = (Date) this.third;
        remote.FetchStats fetchStats = (remote.FetchStats) this.fourth;
        tasks.CompletionSource completion = (tasks.CompletionSource) this.first;

        try {
            remote.RemoteConfig config = null;
            Pair pair = null;

            // A null result means nothing is stored, and the method goes straight to the network
            // fetch.
            remote.StoredConfig stored = client.store.read(fetchStats);
            if (stored != null) {
                JSONObject json = stored.json;

                try {
                    // On a parse failure the error is recorded as malformed data and logged, pair
                    // stays null, and the fetch below runs instead.
                    config = remote.RemoteConfigClient.parseConfig(json);
                    client.config = config;
                    // Set as soon as the stored copy parses, even if it is later found to be
                    // expired and replaced.
                    fetchStats.loadedFromDisk = true;
                    pair = Pair.create(config, stored.savedAt);
                } catch (JSONException e2) {
                    remote.ErrorCode code = remote.ErrorCode.FILE_READ_RETURNED_MALFORMED_DATA;

                    ((remote.Support) fetchStats.errorSink).record(code);

                    Log.e("MLKit RemoteConfigRestC",
                            "Saved remote config setting has invalid format: " + json,
                            e2);
                }
            }

            if (pair != null) {
                config = (remote.RemoteConfig) pair.first;
                Date savedAt = (Date) pair.second;

                // 86,400 seconds is 86,400,000 ms, that is 24 hours.
                long millis =
                        TimeUnit.SECONDS.toMillis(86400L);

                // A copy saved at 10:00 and checked at 10:00 the next day is still used, because
                // after() is strict; one checked at 10:01 the next day is discarded.
                if (date.after(new Date(savedAt.getTime() + millis))) {
                    Log.i("MLKit RemoteConfigRestC",
                            "Saved remote config is past its expiration time.");
                    config = null;
                }
            }

            if (config == null) {
                try {
                    Log.d("MLKit RemoteConfigRestC",
                            "Getting installation id...");

                    // The installation id is ensured before the token is read, and the fetch needs
                    // both.
                    client.installations.ensureId();

                    Log.d("MLKit RemoteConfigRestC",
                            "Got installation id. Checking temporary token for expiry...");

                    String token = client.installations.token();

                    Log.d("MLKit RemoteConfigRestC",
                            "Got valid temporary auth token. Fetching remote config...");

                    FileResult remoteConfig = new FileResult(client, token, date, fetchStats, 8);

                    // Retries.run returns false once its retries are used up; the backoff error is
                    // then recorded and config stays null.
                    if (remote.Retries.run(remoteConfig)) {
                        config = remoteConfig.result;

                        Log.d("MLKit RemoteConfigRestC",
                                "writeAndSetFetchedConfig: " + config);

                        // The raw response is stored rather than the parsed config, so the next
                        // run parses it again through parseConfig.
                        client.store.write(remoteConfig.response, fetchStats);
                        client.config = config;
                    } else {
                        fetchStats.recordError(remote.ErrorCode.RPC_EXPONENTIAL_BACKOFF_FAILED);
                    }
                } catch (IOException e) {
                    // An IOException is recorded but does not fail the completion; the method
                    // still goes on to complete with null.
                    fetchStats.recordError(remote.ErrorCode.UNKNOWN_ERROR);
                    Log.e("MLKit RemoteConfigRestC",
                            "Initializing installation id failed", e);
                }
            }

            if (config == null) {
                Log.e("MLKit RemoteConfigRestC",
                        "Remote config was null!");
            } else {
                Log.d("MLKit RemoteConfigRestC",
                        "Got remote config.");
            }

            completion.complete(null);

        } catch (RuntimeException | InterruptedException | remote.RemoteConfigException e) {
            Log.e("MLKit RemoteConfigRestC",
                    "Fetch failed", e);
            completion.fail(e);
        } finally {
            // Finishing the stats before logging ensures the logged event carries the final
            // values.
            fetchStats.finish();

            shared.Dispatcher f = client.logger;

            f.log(remote.RemoteEvent.REMOTE_CONFIG_FETCH, fetchStats);
        }
    }
}
