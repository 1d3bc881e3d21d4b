/*
 * Adapter that implements many single-method callback interfaces at once and casts target to
 * whatever type the called method expects, so one class can serve download services, onboarding
 * links, translation results, failure delivery and the company workspace web bridge. Each method
 * assumes target was built with the matching type; a mismatch fails with ClassCastException. kind
 * is read only by h, and by onFailure, which delegates to it, to choose how a failure is reported.
 */
package com.dw.communication;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;

/** Routes each callback to {@link #target}; {@link #kind} selects the failure handling. */
public final class CallbackDispatcher implements w0.d_2, e3.e_2, app.webview.FailureListener, JsonHandler, ResultListener2, TextResultListener, ResultCallback, BackupWriter {
    public final int kind;
    /**
     * Receiver of every callback; its runtime type must match the method that will be called on
     * this instance.
     */
    public final Object target;

    public CallbackDispatcher(final Object target, final int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(ProgressState onnVoiceState) {
        final NeuralVoiceDownloadService service = (NeuralVoiceDownloadService) this.target;
        // Events after the service has finished are ignored; otherwise they would save status and
        // post the notification again.
        if (service.finished) {
            return;
        }

        ProgressState status = onnVoiceState;
        String message = status.message;
        boolean active = status.cancellable;
        int percent = status.percent;
        boolean indeterminate = status.visible;
        // Only updates that are not cancellable and are visible are throttled: one is dropped if
        // under 500 ms have passed since the last accepted update, or under 1000 ms with an
        // unchanged percent. For example, after 40% is accepted at t=0, 40% at t=700 is dropped
        // while 41% at t=700 passes.
        long now = System.currentTimeMillis();
        // Throttle progress updates unless the state is final
        if (!active && indeterminate && (now - service.startTime < 500L || (percent == service.lastPercent && now - service.startTime < 1_000L))) {
            return;
        }
        // startTime and lastPercent record the last accepted update, which the next throttle check
        // compares against.
        service.startTime = now;
        service.lastPercent = percent;
        service.saveStatus(message, percent, indeterminate);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (manager != null) manager.notify(42_120, service.buildNotification(message, percent, indeterminate));

        // A cancellable state is treated as completion and finishes the service with a success
        // message.
        if (active) {
            service.finish("Natural voice is ready", true);
            return;
        }
        // When the service has started and the state is not visible, one delayed task is armed;
        // any pending task is removed first, so only the latest such event's task runs, 900 ms
        // after it.
        if (service.started && !indeterminate) {
            Handler handler = service.handler;
            if (service.timeoutTask != null) {
                handler.removeCallbacks(service.timeoutTask);
                service.timeoutTask = null;
            }
            service.timeoutTask = new ServiceTaskRunnable(service, 24);
            handler.postDelayed(service.timeoutTask, 900L);
        }
    }

    @Override
    public void handle(JSONObject jsonObject) {
        final SpaceView controller = (SpaceView) this.target;
        controller.dirty = false;
        controller.showGroup(controller.formState.formId);
    }

    @Override
    public void onResult(ImportOptions status) {
        final LocalVoiceDownloadService service = (LocalVoiceDownloadService) this.target;
        if (service.stopped) {
            return;
        }

        ImportOptions event = status;
        boolean ongoing = event.ongoing;
        int percentage = event.priority;
        ModelPack model = event.context;
        // Events with no model, or for a model other than the one in current, are ignored, so an
        // older download cannot update the saved state or notification.
        if (model == null || !model.id.equals(service.current)) {
            return;
        }
        // The percent shown comes from the event's priority field.
        service.saveState(percentage, true);
        service.showNotification(model.repository + " voice \u00b7 " + event.label, percentage, ongoing);
        // A final event clears current, so later events for the same model fail the check above,
        // and schedules a ServiceTaskRunnable on the main looper after 220 ms.
        if (ongoing) return;

        service.current = "";
        final Handler handler = new Handler(service.getMainLooper());
        final ServiceTaskRunnable task = new ServiceTaskRunnable(service, 14);
        handler.postDelayed(task, 220L);
    }

    @Override
    public boolean accepts(final String logMessage)
    {
        // Every message is opened as a link through AppPrefs, and the method always reports it as
        // handled.
        final OnboardingActivity activity = (OnboardingActivity) this.target;
        AppPrefs.openLink(activity, logMessage);
        return true;
    }

    @Override
    public void onTextReady(String text, String payload, boolean s) {
        final UiThreadBiConsumer consumer = (UiThreadBiConsumer) this.target;
        String value = text;
        String value2 = payload;
        // The text is passed on with the translation tier that CommunicatorUtils derives from the
        // payload string.
        consumer.accept(value, CommunicatorUtils.translationTierOf(value2));
    }

    public void onProgress(long downloaded, long total) {
        final JatayuSettings settings = (JatayuSettings) this.target;
        // A completed or cancel-requested download aborts by throwing out of the progress
        // callback, with message cancel when completed and pause otherwise.
        if (PackDownloader.completed || PackDownloader.cancelRequested) {
            throw new RuntimeException(PackDownloader.completed ? "cancel" : "pause");
        }

        // The byte counts go into the static PackDownloader fields, and a StatusRefresher carrying
        // the same values is posted to the main handler.
        PackDownloader.downloadedBytes = downloaded;
        PackDownloader.totalBytes = total;
        PackDownloader.mainHandler.post(new StatusRefresher(settings, downloaded, total));
    }

    /** A failed app task: the same neutral failure value as h. */
    @Override
    public void onFailure(Exception failure) {
        h(failure);
    }

    @Override
    public void h(Exception exception) {
        // Each kind turns the exception into the value its target expects: kind 3 gets a JSON
        // error string, 11 an empty string, 13 an empty first value plus a description of the
        // exception, 14 a false state, and any other kind an empty set of target languages.
        switch (kind) {
            case 3:
                ((Consumer<String>) target).accept(AssetPackLoader.errorToJson(exception).toString());
                return;
            case 11:
                ((TimeoutAwareConsumer) target).accept("");
                return;
            case 13:
                PairListener inviteSender = (PairListener) target;
                inviteSender.deliverPair("", TranslationManager.describeException(exception));
                return;
            case 14:
                ((StateListener) target).onStateChanged(false);
                return;
            default:
                ((TranslationCallback)target).collectTargetLanguages(Collections.EMPTY_SET);
                return;
        }
    }

    @Override
    public void n(WebView webView, DataAccessor dataAccessor, Uri uri, boolean updateWhileSelected, x0.f_2 messageTarget) {
        final CompanyWorkspaceActivity activity = (CompanyWorkspaceActivity) this.target;
        // An invalid session shows a fallback message and the bridge message is not handled.
        if (!activity.isSessionValid()) {
            activity.showFallback("Your session changed. Reopen Company.");
            return;
        }

        final String url = uri.toString();
        final String pageURL = webView.getUrl();
        // Messages are handled only when updateWhileSelected is true, the source origin is the
        // workspace host with or without a trailing slash, and the web view is on the workspace
        // page; anything else is dropped without a reply.
        if (!updateWhileSelected || (!"https://company-workspace.eagle.local".equals(url) && !"https://company-workspace.eagle.local/".equals(url)) || !"https://company-workspace.eagle.local/assets/company-workspace.html".equals(pageURL)) {
            return;
        }

        String rawMessage = dataAccessor.getValue();
        String requestId = "";
        boolean acquired = false;
        // A null body is ignored, and a body over 4,194,304 characters is dropped without a reply.
        if (rawMessage == null) return;
        try {
            if (rawMessage.length() > 4_194_304) return;
            JSONObject envelope = new JSONObject(rawMessage);
            requestId = envelope.optString("id");
            // The envelope must have a valid id and exactly three keys; otherwise the method
            // returns without replying. A missing action or payload throws, and the catch block
            // replies with a 400.
            if (!StreamUtils.isSafeIdentifier(requestId) || envelope.length() != 3) return;

            String action = envelope.getString("action");
            JSONObject payload = envelope.getJSONObject("payload");
            String text;
            // ready, close, share and copy do not take the single request slot and are answered at
            // once.
            switch (action) {
                case "ready":
                    activity.postResult(requestId, messageTarget, CompanyWorkspaceActivity.wrapOk(activity.buildLaunchParams()));
                    return;
                case "close":
                    activity.finish();
                    return;
                case "share":
                    text = payload.optString("text");
                    // Text that WorkspaceBridgeRules rejects gets a 400 reply, and no chooser is
                    // opened.
                    if (!WorkspaceBridgeRules.isSafeText(text)) {
                        activity.postResult(requestId, messageTarget, CompanyWorkspaceClient.errorResponse(400, "Nothing to share."));
                        return;
                    }
                    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, payload.optString("title", "Join on Eagle")), "Share invite"));
                    // The success reply is sent right after the chooser starts, so it reports that
                    // sharing was offered, not that it was completed.
                    activity.postResult(requestId, messageTarget, CompanyWorkspaceActivity.wrapOk(new JSONObject().put("how", "shared")));
                    return;
                case "copy":
                    text = payload.optString("text");
                    if (!WorkspaceBridgeRules.isSafeText(text)) {
                        activity.postResult(requestId, messageTarget, CompanyWorkspaceClient.errorResponse(400, "Nothing to copy."));
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // A missing clipboard service still yields a success reply.
                    if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("Eagle company invite", text));
                    activity.postResult(requestId, messageTarget, CompanyWorkspaceActivity.wrapOk(new JSONObject()));
                    return;
                default:
                    break;
            }

            // pickFile and saveCsv are always accepted here; other actions must pass
            // isAllowedPayload. resultPending allows one such request at a time, and a second
            // request gets 409 until the flag is set back to false.
            if ("pickFile".equals(action) || "saveCsv".equals(action) || WorkspaceBridgeRules.isAllowedPayload(action, payload)) {
                if (!activity.resultPending.compareAndSet(false, true)) {
                    activity.postResult(requestId, messageTarget, CompanyWorkspaceClient.errorResponse(409, "Finish the current request first."));
                    return;
                }
                // From here on, an exception releases the slot in the catch block.
                acquired = true;
                if ("pickFile".equals(action)) {
                    // The pending request keeps the id and reply target so the picker result can
                    // be answered later; pickFile stores no bytes, while saveCsv stores the CSV
                    // bytes.
                    activity.pendingRequest = new TextPayload(requestId, messageTarget, null);
                    activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/csv", "text/comma-separated-values", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}), 7201);
                    return;
                }
                if ("saveCsv".equals(action)) {
                    String csv = payload.optString("csv");
                    String name = payload.optString("name", "eagle-import-rows-to-fix.csv");
                    // This rejection returns normally instead of throwing, so it must release the
                    // slot itself. For example, an empty csv or a name ending in .txt gets a 400
                    // reply and frees the slot.
                    if (csv.isEmpty() || csv.length() > 2_000_000 || !StreamUtils.isValidImportFile(0L, name) || !name.toLowerCase(Locale.ROOT).endsWith(".csv")) {
                        activity.resultPending.set(false);
                        activity.postResult(requestId, messageTarget, CompanyWorkspaceClient.errorResponse(400, "Invalid CSV."));
                        return;
                    }
                    byte[] bytes = csv.getBytes(StandardCharsets.UTF_8);
                    activity.pendingRequest = new TextPayload(requestId, messageTarget, bytes);
                    activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/csv").putExtra(Intent.EXTRA_TITLE, name), 7202);
                    return;
                }
                // Any other allowed action runs on the executor, and the ChatListAdapter task
                // receives everything it needs to reply.
                activity.executor.execute(new ChatListAdapter(activity, action, payload, requestId, messageTarget));
                return;
            }
            // Unknown or disallowed actions get a 400 without taking the slot.
            activity.postResult(requestId, messageTarget, CompanyWorkspaceClient.errorResponse(400, "Invalid company request."));
        } catch (Exception exception) {
            // After a parse or handling error, the slot is released only if this call took it, and
            // a reply is sent only when a usable id was read.
            if (acquired) activity.resultPending.set(false);
            if (StreamUtils.isSafeIdentifier(requestId))
                activity.postResult(requestId, messageTarget, CompanyWorkspaceClient.errorResponse(400, "Invalid company request."));
        }
    }
}
