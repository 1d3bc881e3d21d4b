/*
 * Dispatches on kind to one of twenty branches that connect platform callbacks to app objects. The
 * branches toggle constraint proxy components from a broadcast, report an unclosed guard,
 * acknowledge a received message, show status and date pickers, check and store form evidence,
 * refresh list views, poll the inbox, load and stage packs, start work, or run a Callable and post
 * its result through a Handler. Each branch casts owner, payload and extra to the types it
 * expects, so a caller must pair a kind with matching arguments. Several branches hand follow-up
 * work elsewhere through runOnUiThread, a Handler or a main-thread executor instead of doing it
 * inline.
 */
package app.constraints;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.dw.communication.ActionClickListener9;
import com.dw.communication.AppPrefs;
import com.dw.communication.AuditActionDialog;
import com.dw.communication.ChatListAdapter;
import com.dw.communication.ActionRequestDialog;
import com.dw.communication.DatePickerListener;
import com.dw.communication.DigestedPayload;
import com.dw.communication.FailureReportRunnable;
import com.dw.communication.FormEvidenceAttacher;
import com.dw.communication.FormGuard;
import com.dw.communication.MainActivity;
import com.dw.communication.ListResult;
import com.dw.communication.OptionPickListener;
import com.dw.communication.ProfessionalNetworkActivity;
import com.dw.communication.ProfessionalNetworkView;
import com.dw.communication.QuestionExtrasView;
import com.dw.communication.QuestionSetSnapshot;
import com.dw.communication.QuestionView;
import com.dw.communication.R;
import com.dw.communication.Session;
import com.dw.communication.StarterCatalog;
import com.dw.communication.StringTranslateFunction;
import com.dw.communication.TaskRunnable2;
import com.dw.communication.TemplatePicker;
import com.dw.communication.WorkValidation;
import com.google.android.gms.internal.mlkit_genai_proofreading.j6_2;
import com.google.android.play.core.assetpacks.bs;

import app.webview.OptionalTask;
import app.webview.PackTaskRunnerOwner;

import app.remote.Frame;
import app.remote.LogEvent;

import oblanex.session.CancelListener2;
import oblanex.session.FrameReader;
import oblanex.session.PackHolder;
import oblanex.session.PackLoader;
import oblanex.session.PackStore;
import oblanex.session.PackTaskResult;
import oblanex.session.Releasable;

import component.ComponentEnabler;

import oblanex.session.PackException;

import builders.LogEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import models.ModelNameSource;

import org.json.JSONObject;

import processing.Processor;
import processing.StartStopToken;

import java.util.concurrent.Callable;

import webview.WebViewAdapter;

import translate.TaskRunner;

import telemetry.BackupWriter;
import telemetry.CancelListener;
import metrics.MetricEvent;
import metrics.MetricsLogger;

import work.Logger;
import work.RequestLock;

import app.async.CloseGuard;
import app.async.MainThreadExecutor;
import app.dispatch.DispatchRunnable;
import app.workflow.CompletionListener;
import app.workflow.DirectExecutor;
import app.workflow.IncomingMessage;
import app.workflow.WorkflowClient;
import app.workflow.Request;

// Runs one of several small tasks; kind selects the task, owner, payload and extra carry its arguments.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run() and is fixed for each instance: values 0 to 18 have their own
     * case, and any other value falls to the Callable branch.
     */
    public final int kind;
    /**
     * owner, payload and extra are public and mutable and are cast differently in each branch;
     * pairing a kind with the wrong objects fails with ClassCastException when run() executes.
     */
    public Object owner;
    public Object payload;
    public Object extra;

    /**
     * kind 19 has no case, so this instance runs the default branch; owner, payload and extra
     * start null and must be set to a Handler, a Callable and a Consumer before run() is called.
     */
    public TaskRunnable() {
        kind = 19;
    }

    /**
     * Stores each argument in the field of the same name.
     */
    public TaskRunnable(int kind, Object owner, Object payload, Object extra, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Builds the message-acknowledge task (kind 2); the latch goes into owner and is later handed
     * to the listener on the enqueued request.
     */
    public TaskRunnable(Context context, IncomingMessage message, CountDownLatch latch) {
        kind = 2;
        extra = context;
        this.payload = message;
        owner = latch;
    }

    /**
     * The arguments map by position: first goes to payload, second to extra and third to owner,
     * which differs from the order of the five-argument constructor.
     */
    public TaskRunnable(Object first, Object second, Object third, int kind) {
        payload = first;
        extra = second;
        owner = third;
        this.kind = kind;
    }

    /**
     * Kind 18 forwards the token and lock to processor.startWork when run.
     */
    public TaskRunnable(Processor processor, StartStopToken token, RequestLock lock) {
        kind = 18;
        payload = processor;
        extra = token;
        owner = lock;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Expects owner to be the PendingResult of an asynchronously handled broadcast,
                // extra a Context and payload the broadcast Intent.
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) owner;
                Context context = (Context) extra;
                Intent intent = (Intent) payload;
                try {

                    // Each flag defaults to false, so an intent that lacks a key disables that
                    // proxy component.
                    boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    String message = "Updating proxies: (BatteryNotLowProxy (" + batteryNotLow + "), BatteryChargingProxy (" + batteryCharging + "), StorageNotLowProxy (" + storageNotLow + "), NetworkStateProxy (" + networkState + "), ";
                    Logger.get().debug(ConstraintProxyUpdateReceiver.a, message);


                    // Each proxy receiver is enabled or disabled to match its flag; for example
                    // batteryCharging true and networkState false enable BatteryChargingProxy and
                    // disable NetworkStateProxy.
                    ComponentEnabler.setEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLow);
                    ComponentEnabler.setEnabled(context, ConstraintProxy.BatteryChargingProxy.class, batteryCharging);
                    ComponentEnabler.setEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLow);
                    ComponentEnabler.setEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkState);

                } finally {
                    // Finishing in finally releases the broadcast even when logging or a component
                    // change throws; without it the pending broadcast would stay open.
                    pendingResult.finish();
                }
                return;
            }
            case 1: {
                CloseGuard closeGuard = (CloseGuard) payload;
                MetricsLogger pendingState = (MetricsLogger) extra;
                TaskRunner onClosed = (TaskRunner) owner;
                // Only an unclosed guard is reported, and onClosed still runs below in either
                // case.
                if (!closeGuard.closed.get()) {


                    String guardName = closeGuard.name;
                    Locale locale = Locale.ENGLISH;


                    Log.e("MlKitCloseGuard", guardName + " has not been closed");


                    final LogEntry eventKey = new LogEntry();
                    WebViewAdapter adapter = new WebViewAdapter(8, false);
                    // Scans the CancelListener values for the first one whose code is 1 and falls
                    // back to UNKNOWN when none matches.
                    CancelListener matched = CancelListener.UNKNOWN;
                    CancelListener[] values = CancelListener.values();
                    int length = values.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {


                            CancelListener candidate = values[i];


                            if (candidate.code == 1) {

                                matched = candidate;

                                break;
                            }
                            i++;
                        } else {

                            break;
                        }
                    }
                    adapter.target = matched;


                    eventKey.detail = new BackupWriter(adapter);


                    LogEvent callback;
                    callback = new LogEvent(eventKey);


                    // Uses the name task's result when that task has already succeeded; otherwise
                    // it resolves the component name directly, so the report does not wait on the
                    // task.
                    OptionalTask nameTask = pendingState.nameTask;
                    String resolve;
                    if (nameTask.isSuccessful()) {


                        resolve = (String) nameTask.getResult();

                    } else {

                        String str = pendingState.componentName;
                        resolve = ModelNameSource.resolver.resolve(str);
                    }


                    // Hands the HANDLE_LEAKED metric, the LogEvent and the resolved name to a
                    // TaskRunnable2 that runs on the main-thread executor.
                    MainThreadExecutor.INSTANCE.execute(new TaskRunnable2(pendingState, callback, MetricEvent.HANDLE_LEAKED, resolve, 11));


                }

                // Runs whether or not the guard was closed.
                onClosed.run();
                return;
            }
            case 2: {
                IncomingMessage message = (IncomingMessage) payload;


                Intent intent = message.intent;
                // The id is read from the prefixed key first and from the plain key as a fallback;
                // the same lookup is repeated below for the bundle.
                String stringExtra = intent.getStringExtra("google.message_id");
                if (stringExtra == null) {
                    stringExtra = intent.getStringExtra("message_id");
                }


                Integer productId = null;
                OptionalTask task;
                // A null or empty id skips the request entirely, but a listener is still attached
                // to the resulting task, so the latch gets one on both paths.
                if (TextUtils.isEmpty(stringExtra)) {


                    task = j6_2.e(null);


                } else {

                    Bundle bundle = new Bundle();


                    Intent messageIntent = message.intent;
                    String messageId = messageIntent.getStringExtra("google.message_id");
                    if (messageId == null) {
                        messageId = messageIntent.getStringExtra("message_id");
                    }
                    bundle.putString("google.message_id", messageId);


                    Intent productIntent = message.intent;


                    // The product id is copied only when the extra exists, so a missing id is left
                    // out of the bundle instead of being written as the default 0.
                    if (productIntent.hasExtra("google.product_id")) {
                        productId = Integer.valueOf(productIntent.getIntExtra("google.product_id", 0));
                    }
                    if (productId != null) {
                        bundle.putInt("google.product_id", productId.intValue());
                    }
                    Context context = (Context) extra;

                    bundle.putBoolean("supports_message_handled", true);
                    WorkflowClient client = WorkflowClient.getInstance(context);
                    int revision;
                    // Reads and increments the revision under the client's lock so that concurrent
                    // callers get distinct numbers; for example revision 5 is used for this
                    // request and the client moves on to 6.
                    synchronized (client) {


                        int current = client.revision;
                        client.revision = current + 1;


                        revision = current;
                    }


                    // The request carries the reserved revision, type 2 and the bundle, and the
                    // task returned by enqueue receives the completion listener below.
                    task = client.enqueue(new Request(revision, 2, bundle, 0));
                }
                // owner holds the latch given at construction; it is wrapped in the listener for
                // both the empty-id path and the enqueued path.
                CountDownLatch latch = (CountDownLatch) owner;
                CompletionListener completionListener = new CompletionListener(latch);

                task.addOnCompleteListener(DirectExecutor.INSTANCE, completionListener);
                return;
            }
            case 3: {
                ActionRequestDialog chatScreen = (ActionRequestDialog) owner;

                JSONObject entry = (JSONObject) payload;
                String currentStatus = (String) extra;
                // The picker is shown only while the screen is active and its state reports not
                // running; otherwise the branch does nothing.
                if (chatScreen.isActive() && !chatScreen.state.isRunning()) {


                    // Fixed status codes in display order; the same array is passed to
                    // OptionPickListener so that a picked index maps back to a code.
                    String[] statuses = {"pending", "acknowledged", "done"};


                    MainActivity activity = chatScreen.activity;
                    AlertDialog.Builder positiveButton = new AlertDialog.Builder(activity).setTitle(chatScreen.translate("My status"));


                    String[] labels = new String[3];
                    for (int index = 0; index < 3; index++) {


                        String status = statuses[index];
                        labels[index] = chatScreen.statusLabel(status);
                    }
                    // indexOf gives -1 when currentStatus is not one of the three codes, which
                    // leaves no item checked; the shown dialog is kept in childDialog.
                    chatScreen.childDialog = positiveButton.setSingleChoiceItems(labels, Arrays.asList(statuses).indexOf(currentStatus), new OptionPickListener(chatScreen, statuses, currentStatus, entry)).setNegativeButton(chatScreen.translate("Cancel"), null).show();


                }
                return;
            }
            case 4: {


                AuditActionDialog auditActionDialog = (AuditActionDialog) this.owner;
                Instant instant = (Instant) this.payload;

                Consumer consumer = (Consumer) this.extra;
                // A missing instant defaults to 86400 seconds, one day, from now.
                if (instant == null) {


                    instant = Instant.now().plusSeconds(86400);
                }


                ZonedDateTime atZone = instant.atZone(ZoneId.systemDefault());
                Activity activity = auditActionDialog.activity;
                DatePickerListener audit = new DatePickerListener(auditActionDialog, consumer, atZone, 0);
                int year = atZone.getYear();
                // DatePickerDialog counts months from 0 while getMonthValue counts from 1, so
                // March (3) is passed as 2.
                int monthValue = atZone.getMonthValue() - 1;
                int dayOfMonth = atZone.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, audit, year, monthValue, dayOfMonth);
                // Selection is limited to the range from now to 31622400 seconds, 366 days, ahead.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.getDatePicker().setMaxDate(Instant.now().plusSeconds(31622400).toEpochMilli());
                // Stored in childDialog before show so the owner keeps a reference to the open
                // picker.
                auditActionDialog.childDialog = datePickerDialog;
                datePickerDialog.show();
                return;
            }
            case 5: {
                TextView datePickerButton = (Button) payload;
                final ZonedDateTime[] scheduledAt = (ZonedDateTime[]) extra;
                TextView timePickerButton = (Button) owner;

                DateTimeFormatter ofLocalizedDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

                // Only element 0 of the array is read; the payload button shows it as a medium
                // localized date and the owner button as a short localized time.
                datePickerButton.setText(scheduledAt[0].format(ofLocalizedDate));
                timePickerButton.setText(scheduledAt[0].format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)));
                return;
            }
            case 6: {
                FormEvidenceAttacher attacher = (FormEvidenceAttacher) owner;
                ArrayList payloads = (ArrayList) payload;
                final QuestionView question = (QuestionView) extra;
                // The current photo is revoked and the uploading flag is cleared before any
                // outcome is chosen.
                attacher.revokeCurrentPhoto();
                attacher.uploading = false;
                // With the uploader closed, the new payloads are discarded: each key is cleared
                // and the attacher's state is wiped.
                if (!attacher.uploader.isOpen()) {


                    Iterator payloadIterator = payloads.iterator();
                    while (payloadIterator.hasNext()) {

                        ((DigestedPayload) payloadIterator.next()).clearKey();
                    }

                    attacher.clearAll();


                } else {
                    // The total counts three sources in bytes: the size field of attachments on
                    // targets that are not read-only, the keys of files already queued for each
                    // target, and the keys of the new payloads.
                    long totalSize = 0;
                    Iterator targetIterator = attacher.targets.iterator();
                    while (targetIterator.hasNext()) {


                        QuestionView target = (QuestionView) targetIterator.next();
                        long attachmentSize = 0;
                        if (!target.readOnly) {
                            int index = 0;
                            while (index < target.attachments.length()) {


                                // Null array entries are skipped, and a missing size counts as 0
                                // through optLong.
                                JSONObject attachment = target.attachments.optJSONObject(index);

                                if (attachment != null) {


                                    attachmentSize += attachment.optLong("size");


                                }
                                index++;
                            }
                        }
                        totalSize += attachmentSize;
                    }
                    Iterator groupIterator = attacher.filesByTarget.values().iterator();
                    while (groupIterator.hasNext()) {


                        Iterator fileIterator = ((List) groupIterator.next()).iterator();
                        while (fileIterator.hasNext()) {
                            totalSize += (long) ((DigestedPayload) fileIterator.next()).key.length;
                        }
                    }
                    Iterator pendingIterator = payloads.iterator();

                    while (pendingIterator.hasNext()) {


                        totalSize += (long) ((DigestedPayload) pendingIterator.next()).key.length;
                    }
                    // The limit is 20971520 bytes, 20 × 1024 × 1024; for example 15 MB already
                    // attached plus 6 MB new makes 21 MB, so the new payloads are cleared and the
                    // question shows the error.
                    if (totalSize > 20971520) {
                        Iterator discardIterator = payloads.iterator();
                        while (discardIterator.hasNext()) {


                            ((DigestedPayload) discardIterator.next()).clearKey();
                        }

                        question.setStatus("Submission evidence exceeds 20 MB.", false, false);
                    } else {

                        // Within the limit, the payloads replace any list already stored for this
                        // question, and then its upload starts.
                        attacher.filesByTarget.put(question, payloads);
                        attacher.upload(question);
                    }


                }
                return;
            }
            case 7: {

                FormEvidenceAttacher attacher = (FormEvidenceAttacher) owner;
                JSONObject attachment = (JSONObject) payload;
                final QuestionView question = (QuestionView) extra;
                Activity activity = attacher.activity;
                FormGuard formGuard = attacher.uploader;
                File evidenceDir = attacher.evidenceDir;


                byte[] data = null;
                File file = null;
                try {
                    // The download runs on the calling thread, which is why both outcomes below
                    // are posted with runOnUiThread.
                    data = attacher.requestTracker.downloadAttachment(attacher.sessionId, attacher.formId, attachment, formGuard);
                    formGuard.warnIfClosed();
                    String name = attachment.optString("name");
                    String mime = attachment.optString("mime");
                    // Any exception from the download, the checks or the write goes to the catch,
                    // which reports the failure on the UI thread.
                    AppPrefs.validateAttachment(data.length, name, mime, false);
                    // The evidence directory is created on demand; the check passes if it already
                    // exists or if mkdirs succeeds.
                    WorkValidation.require("Private file storage is unavailable.", evidenceDir.isDirectory() || evidenceDir.mkdirs());
                    // A random UUID prefix keeps two attachments with the same name from
                    // overwriting each other; getString throws when name is absent, whereas
                    // optString above returns an empty string.
                    String fileName = UUID.randomUUID() + "-" + attachment.getString("name");
                    File target = new File(evidenceDir, fileName);
                    // Comparing canonical paths rejects names that resolve outside the evidence
                    // directory, such as ones with ../ segments, before any bytes are written.
                    WorkValidation.require("The attachment name is not valid.", target.getCanonicalPath().startsWith(evidenceDir.getCanonicalPath() + File.separator));
                    // file is set before the write so the finally block can also remove a partly
                    // written copy.
                    file = target;
                    FileOutputStream stream = new FileOutputStream(file);
                    try {
                        stream.write(data);
                    } finally {
                        stream.close();
                    }
                    // On success the stored file and the attachment go to the UI thread for the
                    // question.
                    activity.runOnUiThread(new TaskRunnable2(attacher, file, attachment, question));
                } catch (Exception e) {
                    activity.runOnUiThread(new FailureReportRunnable(attacher, question, e, 0));
                } finally {
                    // Wipe the fetched bytes; drop the stored copy when the guard is no longer active.
                    if (data != null) {
                        Arrays.fill(data, (byte) 0);
                    }
                    // File.delete on a directory succeeds only when it is empty, so other stored
                    // files keep the directory in place.
                    if (!formGuard.isOpen() && file != null) {
                        file.delete();
                        evidenceDir.delete();
                    }
                }
                return;
            }
            case 8: {
                QuestionExtrasView feedbackReviewView = (QuestionExtrasView) this.owner;
                final JSONObject primaryImage = (JSONObject) this.payload;
                final Button reviewButton = (Button) this.extra;
                // The change flag is cleared even when the view is detached; the image, the
                // preview and the button are touched only while the view is attached to a window.
                feedbackReviewView.hasChanges = false;
                if (feedbackReviewView.isAttachedToWindow()) {

                    feedbackReviewView.image = primaryImage;
                    feedbackReviewView.refreshImagePreview();
                    reviewButton.setEnabled(true);
                }
                return;
            }
            case 9: {
                final QuestionExtrasView feedbackReviewView = (QuestionExtrasView) this.owner;

                StringTranslateFunction sessionConfig = (StringTranslateFunction) this.payload;
                final Button reviewButton = (Button) this.extra;

                // Failure counterpart of the branch above: the message is localized through the
                // activity, and the button is re-enabled only if the view is still attached.
                feedbackReviewView.hasChanges = false;
                if (feedbackReviewView.isAttachedToWindow()) {
                    feedbackReviewView.imageLabel.setText(sessionConfig.activity.localize("The image could not be prepared. Choose another image."));
                    reviewButton.setEnabled(true);
                }
                return;
            }
            case 10: {
                MainActivity activity = (MainActivity) this.owner;
                View refreshButton = (View) this.payload;
                final ListResult productResult = (ListResult) this.extra;

                // Re-enabled first so the button works again whatever the result.
                refreshButton.setEnabled(true);


                boolean success = productResult.ok;
                String message = productResult.message;
                // On success the users are stored, a short toast is shown and tab 5 opens; on
                // failure handleError gets the message first, and a long toast appears only when
                // it returns false.
                if (success) {

                    activity.chatStore.saveUsers(productResult.items);
                    Toast.makeText(activity, "Users synced.", 0).show();
                    activity.showTab(5);
                } else if (!activity.handleError(message)) {
                    Toast.makeText(activity, message, 1).show();
                }
                return;
            }
            case 11: {
                MainActivity activity = (MainActivity) owner;


                LinearLayout inboxList = (LinearLayout) payload;
                EditText inboxEmptyText = (EditText) extra;

                // isBusy prevents overlapping syncs: it is set before the thread starts, and no
                // new sync begins while it is true.
                if (!activity.isBusy) {


                    Session session = activity.activeSession;


                    // A sync needs a signed-in session, and pending items are cleared before the
                    // worker thread starts.
                    if (session != null && session.signedIn) {


                        activity.clearPending();
                        Session syncSession = activity.activeSession;


                        String draftName = activity.draftName;


                        activity.isBusy = true;

                        ChatListAdapter syncTask = new ChatListAdapter(activity, syncSession, draftName, inboxList, inboxEmptyText, 23);
                        new Thread(syncTask, "dw-inbox-sync").start();
                    }
                }
                // The badge is refreshed on every tick, including ticks that start no sync.
                activity.updateInvitationBadge(activity.anchorView, false);
                if (activity.screenState == 0 && activity.currentChat == null) {

                    // Reposts this same runnable every 10000 ms only while screenState is 0 and no
                    // chat is open; once either changes, polling stops until something posts it
                    // again.
                    activity.mainHandler2.postDelayed(this, 10000);
                }
                return;
            }
            case 12: {
                LinearLayout linearLayout = (LinearLayout) payload;
                Consumer consumer = (Consumer) extra;
                View chevron = (Button) owner;
                // Content is built lazily: the consumer fills the container only when it is empty
                // at the moment it is toggled.
                if (linearLayout.getChildCount() == 0) {
                    consumer.accept(linearLayout);
                }
                // Toggles between VISIBLE (0) and GONE (8); the chevron is selected and turned 90
                // degrees while the content shows.
                linearLayout.setVisibility(linearLayout.getVisibility() == 0 ? 8 : 0);
                chevron.setSelected(linearLayout.getVisibility() == 0);
                chevron.setRotation(linearLayout.getVisibility() == 0 ? 90.0f : 0.0f);
                return;
            }
            case 13: {
                ProfessionalNetworkView editor;
                editor = (ProfessionalNetworkView) this.owner;

                LinearLayout list = (LinearLayout) payload;
                final List items = (List) extra;
                // Every row is rebuilt from scratch on each run.
                list.removeAllViews();
                // Iterates over a copy, while each row's remove listener receives the live items
                // list together with the list view and its row.
                Iterator itemIterator = new ArrayList(items).iterator();
                while (itemIterator.hasNext()) {


                    final String next = (String) itemIterator.next();
                    ProfessionalNetworkActivity profileNetworkActivity = editor.activity;
                    LinearLayout row = new LinearLayout(profileNetworkActivity);
                    // 16.
                    row.setGravity(1 << 4);
                    // A width of 0 with weight 1 lets the text take the space the button leaves,
                    // and -2 is WRAP_CONTENT height.
                    row.addView(editor.makeText(next, 14, false), new LinearLayout.LayoutParams(0, -2, 1.0f));


                    // The third argument joins the translated Remove label and the item, so each
                    // button's text names the item it removes.
                    View removeButton = editor.makeIconButton(R.drawable.ic_dw_close, "close-outline", editor.translate("Remove") + " " + next);
                    removeButton.setOnClickListener(new ActionClickListener9(items, next, list, row));
                    row.addView(removeButton);

                    list.addView(row);
                }
                return;
            }
            case 14: {
                final TemplatePicker picker;
                picker = (TemplatePicker) owner;

                final StarterCatalog catalog = (StarterCatalog) payload;
                final ProgressBar progressBar = (ProgressBar) extra;
                ArrayList options = picker.options;
                Activity activity = picker.activity;
                // The catalog may arrive after the screen has closed, so nothing is updated unless
                // the activity is alive and the dialog is still showing.
                if (!activity.isFinishing() && !activity.isDestroyed() && picker.dialog.isShowing()) {
                    picker.catalog = catalog;
                    options.clear();
                    // The empty string stays as the first option, ahead of the titles.
                    options.add("");


                    // Titles are deduplicated and sorted ignoring case; for example Safety, safety
                    // and Audit give the options empty, Audit and Safety, keeping the first
                    // spelling seen.
                    final TreeSet categories = new TreeSet(String.CASE_INSENSITIVE_ORDER);
                    Iterator snapshotIterator = catalog.templates.iterator();
                    while (snapshotIterator.hasNext()) {
                        categories.add(((QuestionSetSnapshot) snapshotIterator.next()).title);
                    }
                    options.addAll(new ArrayList(categories));
                    picker.renderOptions();
                    // The filter is enabled only when at least one title follows the leading empty
                    // entry.
                    picker.filterView.setEnabled(options.size() > 1);
                    progressBar.setVisibility(8);
                    picker.refreshState();
                }
                return;
            }
            case 15: {

                FrameReader frameReader = (FrameReader) payload;
                final Bundle request = (Bundle) extra;
                final bs pack = (bs) this.owner;


                final CancelListener2 syncRunner = frameReader.syncRunner;
                // The Frame is run synchronously; only a true result posts the follow-up to the
                // reader's handler and releases the provided resource, while false does neither.
                if ((Boolean) syncRunner.runSync(new Frame(syncRunner, request, 7))) {


                    frameReader.handler.post(new DispatchRunnable(frameReader, pack, false, 18));
                    ((Releasable) frameReader.releasableProvider.get()).release();
                }
                return;
            }

            case 16: {
                PackStore packStore = (PackStore) payload;
                final Bundle request = (Bundle) extra;
                final bs pack = (bs) this.owner;


                CancelListener2 syncRunner = packStore.syncRunner;


                // Same pattern as the branch above, but the follow-up is posted through the
                // holder's handler with dispatch kind 20.
                if (((Boolean) syncRunner.runSync(new Frame(syncRunner, request, 7))).booleanValue()) {


                    PackHolder holder = packStore.holder;

                    DispatchRunnable runnable = new DispatchRunnable(holder, pack, false, 20);
                    holder.handler.post(runnable);

                    ((Releasable) packStore.releasableProvider.get()).release();
                }
                return;
            }
            case 17: {
                PackLoader packLoader = (PackLoader) payload;
                final ArrayList packNames = (ArrayList) extra;
                final PackTaskRunnerOwner callbacks = (PackTaskRunnerOwner) owner;
                final HashMap packsByName = new HashMap();

                // Works in two passes: every name is loaded first and every name is staged after,
                // so no staging starts unless all the loads succeeded.
                long totalBytes = 0;

                Iterator loadIterator = packNames.iterator();
                while (loadIterator.hasNext()) {

                    String packName = (String) loadIterator.next();
                    bs pack;
                    try {


                        // The first load failure is reported through fail and the branch returns,
                        // so succeed is never called and the packs loaded so far are dropped.
                        pack = packLoader.load(1, packName);
                    } catch (final PackException e) {

                        callbacks.fail(e);
                        return;
                    }

                    // Sums the e value of each loaded pack; a name listed twice is counted twice
                    // but keeps only its last pack in the map.
                    totalBytes += pack.e;
                    packsByName.put(packName, pack);
                }
                Iterator stageIterator = packNames.iterator();


                while (stageIterator.hasNext()) {


                    String packName = (String) stageIterator.next();
                    try {
                        // Each name takes a fresh number from the shared static counter and is
                        // staged under it with steps 1, 2 and 3 in that order.
                        int andIncrement = PackLoader.sessionCounter.getAndIncrement();
                        packLoader.stage(andIncrement, packName, 1);
                        packLoader.stage(andIncrement, packName, 2);
                        packLoader.stage(andIncrement, packName, 3);
                    } catch (final PackException e) {

                        // A staging failure also stops the loop and reports; names staged before
                        // it are not undone here.
                        callbacks.fail(e);
                        return;
                    }
                }

                // Reached only when every load and every stage succeeded.
                callbacks.succeed(new PackTaskResult(totalBytes, packsByName));

                return;
            }
            // Delegates to the processor with the token and lock given to the constructor.
            case 18: {
                ((Processor) payload).startWork((StartStopToken) extra, (RequestLock) owner);
                return;
            }
            // Also runs for kind 19 and for any other kind without a case.
            default: {
                final Handler handler = (Handler) this.owner;
                Object result = null;
                try {
                    // The Callable runs on the calling thread, and the handler then delivers the
                    // result to the consumer on the handler's thread.
                    result = ((Callable) this.payload).call();
                } catch (final Exception e) {
                    // A failed call posts a null result.
                }
                final Consumer resultTarget = (Consumer) this.extra;
                // Posted even after a failure, so the consumer must accept null.
                handler.post(new DispatchRunnable(resultTarget, result, false, 29));


            }
        }
    }
}
