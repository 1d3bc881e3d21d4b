/*
 * Holds the arguments for one of several small jobs and runs the chosen job when `run()` is
 * called, mostly for the chat, forms, reminders, attendance and company settings screens. Each
 * instance stores one numeric task id and four untyped slots, and the switch in `run()` casts
 * those slots to the types that job expects. Many jobs do network, file or model work and then
 * hand a result object to a UI-thread runnable through `runOnUiThread` or a `Handler`. Some jobs
 * chain through this same class: task 4 posts a task 5 instance, and task 14 posts a task 18
 * instance. Several jobs first check that the activity is still alive or that the session is still
 * the current one before touching views or caches.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.BackendClient;
import chat.ChatKey;
import net.HttpFetcher;
import app.async.CallTask;
import util.StringFormatter;

public final class ContactListUpdater implements Runnable {

    /**
     * Selects the branch taken in `run()`. It is final, so an instance always repeats the same job
     * if it is run again.
     */
    public final int taskId;
    /**
     * Together with `source`, `extra` and `payload`, this is an untyped argument slot whose
     * meaning depends on `taskId`. A mismatch between what a constructor stored and what the
     * matching case casts only fails with `ClassCastException` when `run()` executes, so change a
     * constructor and its case together.
     */
    public final Object target;
    public final Object source;
    public final Object extra;
    public final Object payload;

    /**
     * Fixed to task 25 (`createInviteCode`). The callback goes into `extra` and the label string
     * into `payload`, which is where `createInviteCode` reads them.
     */
    public ContactListUpdater(MainActivity additional, Session activity, StringPairCallback find, String findGroup) {
        this.taskId = 25;
        this.target = additional;
        this.source = activity;
        this.extra = find;
        this.payload = findGroup;
    }

    /**
     * General constructor for callers that pass the task id. It takes a `BaseActivity` and a
     * String, which go to `target` and `payload`. The third and fourth arguments go to `source`
     * and `extra`. That is a different order from the five-argument Object constructor below.
     */
    public ContactListUpdater(BaseActivity activity, String text, Object first, Object second, int taskId) {
        this.taskId = taskId;
        this.target = activity;
        this.payload = text;
        this.source = first;
        this.extra = second;
    }

    /**
     * Fixed to task 12. The session goes into `extra`, the id string into `payload` and the list
     * into `source`, matching the casts in case 12.
     */
    public ContactListUpdater(MainActivity activity, Session session, String loadForm, ArrayList companyPhoto) {
        this.taskId = 12;
        this.target = activity;
        this.extra = session;
        this.payload = loadForm;
        this.source = companyPhoto;
    }

    /**
     * Catch-all constructor used when the arguments match no typed signature, for example case 4
     * posting task 5 with an int[] and case 14 posting task 18 with a `LabeledValue`. Here the
     * second argument goes to `source` and the third to `payload`, unlike the `BaseActivity`
     * constructor above.
     */
    public ContactListUpdater(Object encodedProfileImage, Object profileImage, Object headers, Object activity, int find) {
        this.taskId = find;
        this.target = encodedProfileImage;
        this.source = profileImage;
        this.payload = headers;
        this.extra = activity;
    }

    /**
     * Fixed to task 9 (image download). The URL goes in `payload`, the cache file in `target`, the
     * key in `source` and the target `ImageView` in `extra`.
     */
    public ContactListUpdater(String today, File activity, String find, ImageView onItemClick) {
        this.taskId = 9;
        this.payload = today;
        this.target = activity;
        this.source = find;
        this.extra = onItemClick;
    }

    /**
     * Task 19. When `flags` is non-null and enabled, the language list is prepared again. A toast
     * then says either that the pack was already installed (the `secure` flag) or that `<language>
     * installed.`. Otherwise the toast shows the message passed in `payload`.
     */
    private void showLanguagePackStatus() {
        MainActivity activity = (MainActivity) this.target;
        TextFlags flags = (TextFlags) this.source;
        String message = (String) this.payload;
        String language = (String) this.extra;
        boolean previewsPaused = MainActivity.previewsPaused;
        if (flags != null && flags.enabled) {
            activity.translationManager.prepareLanguages();
            Toast.makeText(activity, flags.secure ? "Language pack already installed."
                    : StringFormatter.concat(language, " installed."), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Task 20. Refreshes the spoken-translation toggle from the spinner's current language and the
     * shared on/off state in `spokenOn[0]`.
     */
    private void updateSpokenTranslationToggle() {
        MainActivity activity = (MainActivity) this.target;
        Spinner languageSpinner = (Spinner) this.source;
        ImageButton toggle = (ImageButton) this.payload;
        // A one-element array, so other code holding the same array can flip the state, and the
        // next run of this task reads the new value.
        boolean[] spokenOn = (boolean[]) this.extra;
        boolean previewsPaused = MainActivity.previewsPaused;
        String language = String.valueOf(languageSpinner.getSelectedItem());
        // `hasVoice` is false when `api` is null, and `speakable` needs `hasVoice`. So the `api`
        // calls on the next two lines never run with a null `api`.
        boolean hasVoice = activity.api != null && activity.api.hasAnyVoice(language);
        boolean speakable = hasVoice && activity.api.isSpeakable(language);
        // The speech path code is only asked for when the language is speakable. Otherwise it
        // stays 0 and is not used for the tint.
        int pathCode = speakable ? activity.api.speechPathCode(language) : 0;
        toggle.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        MainActivity.setEnabledDimmed(toggle, hasVoice);
        boolean on = spokenOn[0];
        // Tint picks one of three colours: the voice colour for the path when on and speakable,
        // `checkColor` when on but not yet speakable, and `mutedColor` when off.
        toggle.setImageTintList(ColorStateList.valueOf(on && speakable ? activity.voiceColor(pathCode)
                : on ? activity.checkColor : activity.mutedColor));
        toggle.setBackground(activity.createRoundedBackground(spokenOn[0] ? activity.cardColor : activity.surfaceColor,
                activity.dpToPx(22), 0, 0));
        // Three descriptions: on while the voice is not yet speakable, plainly on, and off. The
        // first check must come first, or the "preparing" text would never be chosen.
        toggle.setContentDescription(!speakable && spokenOn[0] ? "Spoken translation is on; voice is preparing"
                : spokenOn[0] ? "Spoken translation on" : "Spoken translation off");
    }

    /**
     * Task 22. Reads the picked image and uploads it as the form cover. The result goes to
     * `AttachmentPreparer` task 26 on the UI thread.
     */
    private void uploadFormCover() {
        MainActivity activity = (MainActivity) this.target;
        Uri uri = (Uri) this.source;
        FormState form = (FormState) this.payload;
        Session session = (Session) this.extra;
        boolean previewsPaused = MainActivity.previewsPaused;
        byte[] bytes = activity.readUriBytes(uri);
        // Accepts 1 to 8388608 bytes (8 MiB, 8 × 1024 × 1024). Empty or larger reads go to
        // DispatchRunnable 6 instead of uploading.
        if (bytes.length != 0 && bytes.length <= 8388608) {
            // When the content resolver reports no MIME type, `image/jpeg` is sent. The file name
            // always ends in `.jpg`, whatever the type.
            String type = activity.getContentResolver().getType(uri);
            String fileName = "form-cover-" + System.currentTimeMillis() + ".jpg";
            LabeledValue upload = activity.session2.uploadFile(fileName, type == null ? "image/jpeg" : type, bytes, session);
            activity.runOnUiThread(new AttachmentPreparer(activity, upload, form, 26));
            return;
        }
        activity.runOnUiThread(new DispatchRunnable(activity, form, 6));
    }

    /**
     * Task 23. Loads the answers for the session's form data, then opens the answers panel next to
     * the given button and layout.
     */
    private void openFormAnswersDialog() {
        MainActivity activity = (MainActivity) this.target;
        Session session = (Session) this.source;
        ImageButton button = (ImageButton) this.payload;
        LinearLayout layout = (LinearLayout) this.extra;
        // Fetched on the calling thread; ChatListAdapter 25 builds the panel on the UI thread.
        androidx.fragment.app.a_2 result = activity.session2.fetchFormAnswers(session);
        activity.runOnUiThread(new ChatListAdapter(activity, button, result, layout, session, 25));
    }

    /**
     * Task 24, run with a decoded bitmap and its encoded bytes. The result only applies if the
     * activity's `statusImageView` is still this same view.
     */
    private void applyCroppedBitmap() {
        MainActivity activity = (MainActivity) this.target;
        ImageView imageView = (ImageView) this.source;
        Bitmap bitmap = (Bitmap) this.payload;
        byte[] bytes = (byte[]) this.extra;
        // The view was replaced since the work started. The bitmap is recycled so its pixel memory
        // is freed, and `imageBytes` keeps its old value.
        if (activity.statusImageView != imageView) {
            bitmap.recycle();
            return;
        }
        activity.imageBytes = bytes;
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // A `View` stored as the image view's tag is made visible together with the image.
        Object tag = imageView.getTag();
        if (tag instanceof View) {
            ((View) tag).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Task 25. Asks the backend for a contact invite code and wraps every outcome in a `CallTask`
     * with code 3. `BackgroundTaskRunner` task 8 then delivers it to the callback with the label.
     */
    private void createInviteCode() {
        MainActivity activity = (MainActivity) this.target;
        Session session = (Session) this.source;
        StringPairCallback callback = (StringPairCallback) this.extra;
        String label = (String) this.payload;
        BackendClient client = activity.session2;
        CallTask outcome;
        // There are three early failures, each with a fixed message: the backend is not the
        // `isSupabase` kind, the client is not configured, or the session or its token is missing
        // or blank.
        if (!((BackendClient) client.context).isSupabase()) {
            outcome = new CallTask(false, null, null, "Invite codes require Eagle Communicator Cloud.", 3);
        } else {
            String token;
            if (client.isConfigured() && session != null && (token = session.sessionToken) != null && !token.trim().isEmpty()) {
                try {
                    JSONObject response = client.invokeCloudFunction(session, "dw_create_contact_invite_code", new JSONObject());
                    // A response without a `result` object counts as failure. Its `error` string,
                    // or a fixed fallback, becomes the message. A thrown exception becomes a
                    // failure carrying the exception message.
                    JSONObject result = response.optJSONObject("result");
                    if (result == null) {
                        outcome = new CallTask(false, null, null,
                                response.optString("error", "Invitation code could not be created."), 3);
                    } else {
                        outcome = new CallTask(true, result, null, null, 3);
                    }
                } catch (Exception e) {
                    outcome = new CallTask(false, null, null, e.getMessage(), 3);
                }
            } else {
                outcome = new CallTask(false, null, null, "Remote session required.", 3);
            }
        }
        activity.runOnUiThread(new BackgroundTaskRunner(activity, outcome, callback, label, 8));
    }

    /**
     * Task 26. Copies the question editor's state into the form's first field, so `form.fields`
     * must hold a `QuestionDraft` at index 0.
     */
    private void applyFormQuestionSettings() {
        FormState form = (FormState) this.target;
        EditText questionInput = (EditText) this.source;
        CompoundButton multiChoice = (CheckBox) this.payload;
        ChoiceListLayout optionList = (ChoiceListLayout) this.extra;
        boolean previewsPaused = MainActivity.previewsPaused;
        // The question text is stored both as the form's `helpText` and as the question's text.
        form.helpText = StringFormatter.textOf(questionInput);
        QuestionDraft question = (QuestionDraft) form.fields.get(0);
        question.text = form.helpText;
        ArrayList options = question.options;
        question.type = multiChoice.isChecked() ? "multiChoice" : "singleChoice";
        question.required = true;
        // The existing options list is cleared and refilled in place. Code holding a reference to
        // `question.options` sees the new choices.
        options.clear();
        options.addAll(optionList.collectChoices());
        // Each save sets the question as required with weight 0, whatever values it had before.
        question.weight = 0.0D;
    }

    /**
     * Task 27. Loads a form by id and hands the parsed form, or null, to `BackgroundTaskRunner`
     * task 11 together with the id.
     */
    private void loadFormForForwarding() {
        MainActivity activity = (MainActivity) this.target;
        String formId = (String) this.payload;
        Session session = (Session) this.source;
        TimedValue2 timedValue = (TimedValue2) this.extra;
        boolean previewsPaused = MainActivity.previewsPaused;
        ChatResult form = null;
        try {
            CallTask outcome = activity.session2.getForm(session, formId);
            JSONObject json = (JSONObject) outcome.owner;
            // A form is parsed only when the call reports success and carries a JSON object. The
            // parse flag is true if the response grants either `canViewResults` or `canManage`.
            if (outcome.flag && json != null) {
                form = JsonUtils.parseForm(formId, json.optJSONObject("form"),
                        json.optBoolean("canViewResults") || json.optBoolean("canManage"));
            }
        } catch (Exception ignored) {
        }
        activity.runOnUiThread(new BackgroundTaskRunner(activity, timedValue, form, formId, 11));
    }

    /**
     * Task 28. Fetches up to 50 statuses and posts a `ListResult` to `BackgroundTaskRunner` task 3
     * with the given view and layout.
     */
    private void loadStatusList() {
        MainActivity activity = (MainActivity) this.target;
        Session session = (Session) this.source;
        View view = (View) this.payload;
        LinearLayout layout = (LinearLayout) this.extra;
        BackendClient client = activity.session2;
        BackendClient config = (BackendClient) client.context;
        ListResult result;
        // Each failure path still builds an empty list, so the UI step always receives a non-null
        // list together with a message.
        if (!client.isConfigured()) {
            ArrayList statusList = new ArrayList<>();
            result = new ListResult(false, statusList, "Status service is not configured.");
        } else {
            String token;
            if (session != null && (token = session.sessionToken) != null && !token.trim().isEmpty()) {
                try {
                    JSONObject request = new JSONObject();
                    JSONObject json;
                    // The two backend kinds take different requests. The `isSupabase` backend gets
                    // `row_limit` through a cloud function. The other gets `limit` in a POST to
                    // `<baseUrl>/functions/listStatuses`, using the session token.
                    if (config.isSupabase()) {
                        request.put("row_limit", 50);
                        json = client.invokeCloudFunction(session, "dw_list_statuses", request);
                    } else {
                        request.put("limit", 50);
                        json = client.request("POST", config.getBaseUrl().concat("/functions/listStatuses"), token, request);
                    }
                    // A top-level `error` key is turned into an exception, so the catch below
                    // reports it as a failed result carrying that text.
                    if (json.has("error")) throw new IllegalStateException(json.optString("error"));
                    JSONArray items = json.optJSONArray("result");
                    ArrayList statusList = new ArrayList<>();
                    // A missing `result` array gives a successful result with an empty list.
                    if (items != null) {
                        for (int index = 0; index < items.length(); index++) {
                            JSONObject item = items.getJSONObject(index);
                            String objectId = item.optString("objectId");
                            String author = item.optString("author");
                            String authorEmail = item.optString("authorEmail");
                            String body = item.optString("body");
                            String translation = item.optString("translation");
                            String createdAt = item.optString("createdAt");
                            item.optString("expiresAt");
                            String mediaUrl = item.optString("mediaUrl");
                            item.optString("mediaType");
                            statusList.add(new StatusItem(objectId, author, authorEmail, body, translation, createdAt, mediaUrl));
                        }
                    }
                    result = new ListResult(true, statusList, null);
                } catch (Exception e) {
                    ArrayList statusList = new ArrayList<>();
                    String message = e.getMessage();
                    result = new ListResult(false, statusList, message);
                }
            } else {
                ArrayList statusList = new ArrayList<>();
                result = new ListResult(false, statusList, "Remote session required.");
            }
        }
        activity.runOnUiThread(new BackgroundTaskRunner(activity, view, result, layout, 3));
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        switch (taskId) {
            // Task 0: suggests up to three short replies for a conversation. It tries the
            // on-device model when the device supports it, and otherwise the helper's own
            // suggestions, then a rate-limited cloud request.
            case 0: {
                SmartReplyHelper helper = (SmartReplyHelper) this.target;
                ArrayList history = (ArrayList) this.source;
                String conversationText = (String) this.payload;
                ModelDataCallback callback = (ModelDataCallback) this.extra;
                ConnectionPool settings = helper.settings;
                new ArrayList<>();
                Context context = helper.context;
                DeviceCapabilities memory = AppPrefs.readDeviceCapabilities(context);
                JatayuSettings model = JsonUtils.defaultModel;
                ArrayList replies;
                // The local model path is tried only when the stored device capabilities support
                // the default model, the library is available, and the model file is ready.
                if (JsonUtils.supportsLocalModel(memory, model)) {
                    replies = new ArrayList<>();
                    if (context != null && JatayuLlamaEngine.available()) {
                        File filesDir = context.getFilesDir();
                        if (CommunicatorUtils.isModelReady(filesDir, model)) {
                            JatayuLlamaEngine engine = new JatayuLlamaEngine();
                            try {
                                // `open` receives the model path and the two fixed numbers shown.
                                // When it returns false, no reply is generated and the fallback
                                // below is used.
                                if (engine.open(CommunicatorUtils.modelFile(filesDir, model).getAbsolutePath(), 2048, 4)) {
                                    // Prompt from the last ten messages of the conversation.
                                    StringBuilder prompt = new StringBuilder();
                                    // The start index is clamped at 0. With 25 messages it reads
                                    // indices 15 to 24; with 4 messages it reads 0 to 3. Messages
                                    // whose cleaned text is empty are skipped.
                                    for (int index = Math.max(0, history.size() - 10); index < history.size(); index++) {
                                        TokenInfo message = (TokenInfo) history.get(index);
                                        String text = JsonUtils.cleanText(message.label);
                                        if (!text.isEmpty()) {
                                            // The `enabled` flag marks a message as the user's own
                                            // ("Me: "). Other messages are labelled "Them: ".
                                            prompt.append(message.enabled ? "Me: " : "Them: ");
                                            prompt.append(text);
                                            prompt.append('\n');
                                        }
                                    }
                                    // The prompt ends with "Me:", so the completion continues as
                                    // the user's next line. The third argument, 256, is passed to
                                    // `complete` as its limit.
                                    ChatEntry2 completion = engine.complete(
                                            "You write a short chat reply. Answer directly. Do not mention being a model.",
                                            prompt.append("Me:").toString(), 256);
                                    // The draft is marked for special handling when the completion
                                    // is flagged or carries a non-empty detail. Its text is only
                                    // kept when the draft is valid and the text passes
                                    // `isValidReply`.
                                    GenerationResult draft = ThinkTagStripper.prepareDraft(completion.text, "reply",
                                            completion.flagged || !completion.detail.isEmpty());
                                    String replyText = draft.text;
                                    if (draft.valid && JsonUtils.isValidReply(replyText)) {
                                        replies.add(replyText);
                                    }
                                }
                            } catch (Throwable e) {
                                replies.clear();
                            } finally {
                                engine.close();
                            }
                        }
                    }
                    // An empty local result falls back to the helper's own suggestions.
                    if (replies.isEmpty()) {
                        replies = helper.suggestReplies(history);
                    }
                } else {
                    replies = helper.suggestReplies(history);
                    // The cloud is only tried when the helper found nothing and the conversation
                    // text, settings and context are all present.
                    if (replies.isEmpty() && conversationText != null && settings != null && context != null) {
                        SharedPreferences prefs = context.getSharedPreferences("eagle_jatayu_cloud", 0);
                        // The stored count only applies if `count_day` equals today's date in
                        // `yyyy-MM-dd`. On a new day it reads as 0, which resets the daily limit
                        // without a write.
                        int count = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                                .equals(prefs.getString("count_day", ""))
                                ? prefs.getInt("count", 0) : 0;
                        long lastUse = prefs.getLong("last_ms", 0L);
                        boolean optedIn = AppPrefs.isJatayuOptedIn(context);
                        DeviceCapabilities currentMemory = AppPrefs.readDeviceCapabilities(context);
                        long now = System.currentTimeMillis();
                        // Cloud replies: at most 20 per day and one every 4 seconds.
                        if (optedIn && !JsonUtils.supportsLocalModel(currentMemory, model) && count < 20
                                && (lastUse <= 0L || now - lastUse >= 4000L)) {
                            try {
                                replies = ConnectionPool.requestCloudReplies(conversationText, history);
                                if (!replies.isEmpty()) {
                                    // A use is recorded only when the cloud returned replies. An
                                    // empty answer does not count against the limit.
                                    AppPrefs.recordJatayuUse(context);
                                }
                            } catch (Exception e) {
                                replies = new ArrayList<>();
                            }
                        }
                    }
                }
                ArrayList suggestions = new ArrayList<>();
                for (String reply : (ArrayList<String>) replies) {
                    // Keeps replies that pass `isValidReply` and are not already in the list,
                    // stopping at three. Stored texts are the cleaned form.
                    if (JsonUtils.isValidReply(reply) && !suggestions.contains(reply) && suggestions.size() < 3) {
                        suggestions.add(JsonUtils.cleanText(reply));
                    }
                }
                // Suggestions go to the callback through the helper's `Handler`, never on this
                // thread directly. An empty list is delivered too.
                helper.handler.post(new DispatchRunnable2(callback, suggestions, 8));
                return;
            }
            case 1: {
                // Task 1: shows a reminder request's outcome in the reminders dialog, for the
                // plain list or after an action.
                ReminderDialog reminders = (ReminderDialog) this.target;
                java.util.function.BooleanSupplier enabled = reminders.enabled;
                CallTask outcome = (CallTask) this.source;
                String mode = (String) this.payload;
                JSONObject request = (JSONObject) this.extra;
                ViewGroup listLayout = reminders.listLayout;
                // `loading` is cleared before the visibility check, so a hidden or disabled dialog
                // does not stay stuck in the loading state.
                reminders.loading = false;
                Dialog dialog = reminders.dialog;
                if (dialog.isShowing() && enabled.getAsBoolean()) {
                    listLayout.removeAllViews();
                    boolean ok = outcome.flag;
                    JSONObject data = (JSONObject) outcome.owner;
                    if (ok && data != null) {
                        // Any mode other than `list` is an action. `store.run()` is called before
                        // the list is redrawn.
                        if (!mode.equals("list")) {
                            reminders.store.run();
                        }
                        String conversationId = reminders.conversationId;
                        JSONArray items = data.optJSONArray("reminders");
                        if (items == null || items.length() == 0) {
                            reminders.addMessage("No open reminders.");
                        }
                        // Entries that are null or whose `id` fails `isValidId` are skipped
                        // silently. If every entry is skipped, the list shows no rows and no "No
                        // open reminders." message.
                        for (int index = 0; items != null && index < items.length(); index++) {
                            JSONObject item = items.optJSONObject(index);
                            if (item != null && JsonUtils.isValidId(item.optString("id"))) {
                                boolean assignedToMe = item.optBoolean("assignedToMe");
                                reminders.addMessage(item.optString("title")).setTypeface(null, 1);
                                String state = item.optString("state");
                                // State text: `due` shows "Due now", `snoozed` shows "Snoozed",
                                // and any other value shows "Scheduled". "From" or "To" depends on
                                // whether the reminder is assigned to the user.
                                reminders.addMessage(StringFormatter.builderOf("due".equals(state) ? "Due now"
                                        : "snoozed".equals(state) ? "Snoozed" : "Scheduled", " \u00b7 ")
                                        .append(ReminderDialog.formatInstant(item.optString("dueAt")))
                                        .append(assignedToMe ? " \u00b7 From " : " \u00b7 To ")
                                        .append(item.optString("person")).toString());
                                // Listener codes 0, 1 and 2 select snooze, done and cancel.
                                // Reminders assigned to the user can be snoozed or marked done;
                                // others can only be cancelled by their sender.
                                if (assignedToMe) {
                                    reminders.addAction("Snooze 1 hour", new ReminderClickListener(reminders, item, 0));
                                    reminders.addAction("Done", new ReminderClickListener(reminders, item, 1));
                                } else {
                                    reminders.addAction("Cancel reminder", new ReminderClickListener(reminders, item, 2));
                                }
                                // "Open chat" (code 3) is only offered when the dialog is not tied
                                // to one conversation.
                                if (conversationId.isEmpty()) {
                                    reminders.addAction("Open chat", new ReminderClickListener(reminders, item, 3));
                                }
                            }
                        }
                        JSONArray recipients = data.optJSONArray("recipients");
                        // The assignment form appears only inside a conversation and when the
                        // server sent at least one recipient.
                        if (!conversationId.isEmpty() && recipients != null && recipients.length() > 0) {
                            MainActivity activity = reminders.activity;
                            reminders.addMessage("Assign a reminder");
                            ArrayList names = new ArrayList<>();
                            ArrayList ids = new ArrayList<>();
                            // `names` and `ids` are parallel lists with a placeholder at index 0
                            // whose id is "". A spinner position therefore maps straight to `ids`,
                            // and position 0 means no member chosen.
                            names.add("Choose a member");
                            ids.add("");
                            for (int index = 0; index < recipients.length(); index++) {
                                JSONObject recipient = recipients.optJSONObject(index);
                                if (recipient != null && JsonUtils.isValidId(recipient.optString("id"))) {
                                    names.add(recipient.optString("name"));
                                    ids.add(recipient.optString("id"));
                                }
                            }
                            Spinner spinner = new Spinner(activity);
                            ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            spinner.setContentDescription("Recipient");
                            listLayout.addView(spinner);
                            TextView reminderInput = new EditText(activity);
                            reminderInput.setHint("Reminder");
                            // The reminder text is limited to 240 characters.
                            reminderInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(240)});
                            listLayout.addView(reminderInput);
                            // The default due time is one hour ahead, rounded down to the minute;
                            // 14:37:52 becomes 15:37:00. It is held in a one-element array so the
                            // "Change due time" listener can replace it and the "Assign" listener
                            // reads the new value.
                            ZonedDateTime[] dueTimes = {ZonedDateTime.now().plusHours(1L).withSecond(0).withNano(0)};
                            TextView dueLabel = reminders.addMessage(ReminderDialog.formatInstant(dueTimes[0].toInstant().toString()));
                            reminders.addAction("Change due time", new RemoveClickListener(reminders, dueTimes, dueLabel, 0));
                            TextView statusLabel = reminders.addMessage("");
                            reminders.addAction("Assign",
                                    new ActionClickListener6((Object) reminders, (Object) spinner, (Object) reminderInput,
                                    (Serializable) dueTimes, (Object) statusLabel, (Object) ids, 0));
                        }
                    } else {
                        reminders.addMessage("Reminders are unavailable or have changed.");
                        // "Retry" repeats the same mode and request. "Refresh" is added only after
                        // a failed action, not after a failed plain list.
                        reminders.addAction("Retry", new RemoveClickListener(reminders, mode, request, 1));
                        if (!mode.equals("list")) {
                            reminders.addAction("Refresh", new BackClickListener(reminders, 0));
                        }
                    }
                } else if (dialog.isShowing() && !enabled.getAsBoolean()) {
                    dialog.dismiss();
                }
                return;
            }
            case 2: {
                // Task 2: sends an attendance check-in. On success the response message goes to
                // `AttachmentPreparer` task 4. On failure a `DeferredAction` shows a message, with
                // the record queued when the network was unreachable.
                AttendanceActivity activity = (AttendanceActivity) this.target;
                String baseUrl = (String) this.payload;
                JSONObject record = (JSONObject) this.source;
                JSONObject entry = (JSONObject) this.extra;
                int defaultMode = AttendanceActivity.DEFAULT_MODE;
                try {
                    String response = ApiClient.parseMessage(ApiClient.call(baseUrl, "checkIn", record));
                    activity.runOnUiThread(new AttachmentPreparer(activity, entry, response, 4));
                } catch (Exception e) {
                    boolean offline = ApiClient.isNetworkError(e);
                    if (offline) {
                        // Keep the check-in so it is sent on the next opening.
                        synchronized (activity) {
                            try {
                                activity.prefs.edit()
                                        .putString("queue",
                                        ApiClient.enqueue(activity.getQueue(), record.put("at", entry.optLong("at")),
                                        System.currentTimeMillis()).toString()).apply();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // The offline flag picks the message and is passed to `DeferredAction` too.
                    // Any other error shows the exception text with the hint to send the record to
                    // HR.
                    String message = offline
                            ? "The Eagle server could not be reached. The check-in is queued on this phone and is sent the next time you open Attendance (within a day). You can also send it to HR yourself now."
                            : e.getMessage() + " You can still send the record to HR yourself.";
                    activity.runOnUiThread(new DeferredAction(0, activity, entry, message, offline));
                }
                return;
            }
            case 3: {
                // Task 3: fetches JSON for a code and hands it to the callback through
                // `AttachmentPreparer` task 5.
                Activity activity = (AttendanceActivity) this.target;
                JsonSource api = (JsonSource) this.source;
                String code = (String) this.payload;
                AttendanceCallback callback = (AttendanceCallback) this.extra;
                int defaultMode = AttendanceActivity.DEFAULT_MODE;
                try {
                    JSONObject response = api.fetchJson(code);
                    activity.runOnUiThread(new AttachmentPreparer(activity, callback, response, 5));
                } catch (Exception e) {
                    // Only `IllegalArgumentException` and `StatusIOException` keep their own
                    // message. Every other failure shows `ApiClient.errorMessage(0)`.
                    String message = !(e instanceof IllegalArgumentException) && !(e instanceof StatusIOException)
                            ? ApiClient.errorMessage(0) : e.getMessage();
                    activity.runOnUiThread(new DispatchRunnable2(activity, message, 5));
                }
                return;
            }
            case 4: {
                // Task 4: decodes a downsampled bitmap from the picked photo and posts task 5 on
                // the UI thread with it. The bitmap may be null.
                Activity client = (CompanySettingsActivity) this.target;
                Uri uri = (Uri) this.source;
                int[] dim = (int[]) this.payload;
                CallbackDispatcher listener = (CallbackDispatcher) this.extra;
                Bitmap bitmap = AppPrefs.decodeSampledBitmap(client, uri);
                client.runOnUiThread(new ContactListUpdater(client, bitmap, dim, listener, 5));
                return;
            }
            case 5: {
                CompanySettingsActivity client = (CompanySettingsActivity) this.target;
                Bitmap bitmap = (Bitmap) this.source;
                int[] dim = (int[]) this.payload;
                CallbackDispatcher listener = (CallbackDispatcher) this.extra;
                // Task 5 does nothing once the activity is finishing or destroyed, so no dialog is
                // built for a closed screen.
                if (!client.isFinishing() && !client.isDestroyed()) {
                    if (bitmap == null) {
                        Toast.makeText(client, "Could not read that photo.", 1).show();
                    } else {
                        ImageCropView crop = new ImageCropView(client, bitmap);
                        // The crop view's height is the smaller of the screen width less 48 dp and
                        // 440 dp.
                        int cropSize = Math.min(client.getResources().getDisplayMetrics().widthPixels - UiStyles.dp(client, 48),
                                UiStyles.dp(client, 440));
                        FrameLayout layout = new FrameLayout(client);
                        layout.setPadding(0, UiStyles.dp(client, 8), 0, 0);
                        layout.addView(crop, new FrameLayout.LayoutParams(-1, cropSize));
                        // Both buttons are created with null listeners. `DialogShowListener` gets
                        // the dialog, crop view, `dim` array and listener once the dialog is
                        // shown.
                        AlertDialog dialog = new AlertDialog.Builder(client).setTitle("Crop company icon")
                                .setView(layout).setPositiveButton("Use photo", null)
                                .setNegativeButton("Cancel", null).create();
                        dialog.setOnShowListener(new DialogShowListener(dialog, crop, dim, listener));
                        dialog.show();
                    }
                }
                return;
            }
            case 6: {
                CompanySettingsActivity settingsActivity = (CompanySettingsActivity) this.target;
                // Task 6: applies the outcome of a company icon change. Nothing happens once the
                // activity is finishing or destroyed.
                androidx.fragment.app.a_2 result = (androidx.fragment.app.a_2) this.source;
                String iconUrl = (String) this.payload;
                String iconName = (String) this.extra;
                int defaultMode = CompanySettingsActivity.STABILITY;
                if (!settingsActivity.isFinishing() && !settingsActivity.isDestroyed()) {
                    boolean ok = result.c;
                    String errMsg = (String) result.e;
                    // When `c` is false, `e` is shown as the message, or a fixed fallback when `e`
                    // is null or blank.
                    if (!ok) {
                        settingsActivity.showMessage(errMsg == null || errMsg.trim().isEmpty()
                                ? "The company icon could not be updated. Try again." : errMsg);
                    } else {
                        // On success the new icon URL goes to `avatarUrl` and the name string to
                        // `inviteCode`. The company is saved locally and the screen rebuilt. An
                        // empty URL is reported as the icon being removed.
                        GroupDraft company = settingsActivity.company;
                        company.avatarUrl = iconUrl;
                        company.inviteCode = iconName;
                        AppPrefs.saveCompanyState(settingsActivity, company);
                        settingsActivity.showMessage(iconUrl.isEmpty() ? "Company icon removed for everyone."
                                : "Company icon updated for everyone.");
                        settingsActivity.rebuildView();
                    }
                }
                return;
            }
            case 7: {
                // Task 7: uploads a company icon and posts the `LabeledValue` to
                // `DispatchRunnable2` task 12.
                String jpeg = "image/jpeg";
                Activity activity = (CompanySettingsActivity) this.target;
                String companyId = (String) this.payload;
                byte[] bytes = (byte[]) this.source;
                Session session = (Session) this.extra;
                int defaultMode = CompanySettingsActivity.STABILITY;
                BackendClient client = new BackendClient(new BackendClient(activity, 6));
                LabeledValue upload;
                if (client.isConfigured() && ((BackendClient) client.context).isSupabase()) {
                    // On the `isSupabase` backend, empty data and more than 921600 bytes (900 ×
                    // 1024) are refused before any upload. The other branch applies no size check
                    // here.
                    if (bytes.length == 0) {
                        upload = new LabeledValue(false, "", "", "File is empty.");
                    } else if (bytes.length > 921600) {
                        upload = new LabeledValue(false, "", "", "The photo is too large.");
                    } else {
                        try {
                            // The storage path is built from the company id, a random UUID and the
                            // WebP flag, so repeated uploads get distinct paths. The content type
                            // is `image/webp` when `isWebp` detects WebP and `image/jpeg`
                            // otherwise.
                            String path = ImagePaths.buildImagePath(companyId, UUID.randomUUID(), ImagePaths.isWebp(bytes));
                            JsonPayload stored = ((BackendApi) client.secondary)
                                    .uploadToBucket("dw-company-icons", path, ImagePaths.isWebp(bytes) ? "image/webp" : "image/jpeg",
                                    bytes, session);
                            JSONObject json = stored.asObject();
                            // Success needs both the storage call's `ok` flag and a JSON body. The
                            // URL and name are read from that body, and failures carry the storage
                            // message.
                            upload = stored.ok && json != null
                                    ? new LabeledValue(true, json.optString("url"), json.optString("name"), null)
                                    : new LabeledValue(false, "", "", stored.message);
                        } catch (Exception e) {
                            upload = new LabeledValue(false, "", "", e.getMessage());
                        }
                    }
                } else {
                    long now = System.currentTimeMillis();
                    int[] header = ImagePaths.THUMBNAIL_SIZES;
                    // The file name is `dw-avatar-company-` plus the current milliseconds, with
                    // `.webp` or `.jpg` from the same WebP check.
                    upload = client.uploadFile(new StringBuilder("dw-avatar-company-").append(now)
                            .append(ImagePaths.isWebp(bytes) ? ".webp" : ".jpg").toString(),
                            ImagePaths.isWebp(bytes) ? "image/webp" : jpeg, bytes, session);
                }
                activity.runOnUiThread(new DispatchRunnable2(activity, upload, 12));
                return;
            }
            case 8: {
                // Task 8 passes the action, target and JSON straight to `postResult` on the
                // workspace activity.
                CompanyWorkspaceActivity workspaceActivity = (CompanyWorkspaceActivity) this.target;
                String action = (String) this.payload;
                x0.f_2 messageTarget = (x0.f_2) this.source;
                JSONObject json = (JSONObject) this.extra;
                workspaceActivity.postResult(action, messageTarget, json);
                return;
            }
            case 9: {
                // Task 9: downloads an image, caches it to disk and shows it. Every exception is
                // swallowed, so a failed fetch just leaves the view unchanged.
                String url = (String) this.payload;
                File cacheFile = (File) this.target;
                String key = (String) this.source;
                ImageView onItemClick = (ImageView) this.extra;
                try {
                    // `fetchBytes` is given 524288 (512 × 1024) as its first argument. A null or
                    // empty result stops the task.
                    byte[] bytes = HttpFetcher.fetchBytes(524288, url);
                    if (bytes != null && bytes.length != 0) {
                        if (cacheFile != null) {
                            File parentFile = cacheFile.getParentFile();
                            // The file is only written when its parent directory exists or can be
                            // created. If `Files.write` throws, the catch ends the task, and the
                            // image is not decoded or shown.
                            if (parentFile != null && (parentFile.isDirectory() || parentFile.mkdirs())) {
                                Files.write(cacheFile.toPath(), bytes);
                            }
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            // The key is posted with the bitmap to the main `Handler`, so
                            // `ImageApplyTask` can check it against the view before showing the
                            // image.
                            CatalogLoader.mainHandler.post(new ImageApplyTask(key, onItemClick, bitmap, 1));
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 10: {
                BackendClient client = (BackendClient) this.target;
                TaskHelper handler = (TaskHelper) this.source;
                String key = (String) this.payload;
                String value = (String) this.extra;
                // Task 10 forwards the key, the `label.value` of the client's
                // `SummaryLookupRunner` and the value to `onEvent`.
                handler.onEvent(key, ((SummaryLookupRunner) client.tertiary).label.value, value);
                return;
            }
            case 11: {
                // Task 11: shows or hides a text row from `texts[0]`. The one-element arrays let
                // the caller replace the text and button after this object is built.
                String[] texts = (String[]) this.target;
                Button[] buttons = (Button[]) this.source;
                TextView textView = (TextView) this.payload;
                View label = (TextView) this.extra;
                String str = texts[0];
                // Null and "" count alike as no text: the button is disabled and dimmed to alpha
                // 0.55, and the text and label are hidden and cleared.
                boolean z = str != null && !str.isEmpty();
                View button = buttons[0];
                if (button != null) {
                    button.setEnabled(z);
                    buttons[0].setAlpha(z ? 1.0F : 0.55F);
                }
                if (!z) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                } else {
                    label.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(texts[0]);
                }
                return;
            }
            case 12: {
                MainActivity activity = (MainActivity) this.target;
                Session session = (Session) this.extra;
                String id = (String) this.payload;
                ArrayList items = (ArrayList) this.source;
                // Task 12 stores the loaded items for an id only if the session is still the
                // current one and the activity is alive. `completePendingCallbacks` then runs for
                // that id.
                if (session == activity.currentSession && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The entry is stamped with `elapsedRealtime`, which keeps counting regardless
                    // of wall-clock changes.
                    activity.draftsById2.put(id, new TimedList(SystemClock.elapsedRealtime(), items));
                    activity.completePendingCallbacks(id);
                } else {
                    // A stale or closed-screen result is dropped, and the id is removed from
                    // `menuViews` and `seenIds`.
                    activity.menuViews.remove(id);
                    activity.seenIds.remove(id);
                }
                return;
            }
            case 13: {
                // Task 13: records an announcement's state on the backend, only on the
                // `isSupabase` backend. No result or error is passed back to the UI.
                MainActivity activity = (MainActivity) this.target;
                LaunchRequest broadcast = (LaunchRequest) this.source;
                String state = (String) this.payload;
                Session session = (Session) this.extra;
                BackendClient client = activity.session2;
                String broadcastId = broadcast.text;
                if (((BackendClient) client.context).isSupabase()) {
                    try {
                        JSONObject request = new JSONObject();
                        // A null broadcast id is sent as "". A null state is sent as `displayed`,
                        // and any other state is trimmed.
                        request.put("broadcast_id", broadcastId == null ? "" : broadcastId);
                        request.put("state_value", state == null ? "displayed" : state.trim());
                        JSONObject response = client.invokeCloudFunction(session, "dw_mark_broadcast_state", request);
                        if (response.has("result")) {
                            response.toString();
                        } else {
                            response.optString("error", "Announcement state could not be saved.");
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
                return;
            }
            case 14: {
                // Task 14: uploads a group photo. It follows the same rules as task 7, but a null
                // photo is also refused as empty and the bucket is `dw-group-photos`. The outcome
                // goes to task 18 on the UI thread.
                String jpeg = "image/jpeg";
                MainActivity activity = (MainActivity) this.target;
                Conversation2 chatRoom = (Conversation2) this.source;
                byte[] photo = (byte[]) this.payload;
                Session session = (Session) this.extra;
                BackendClient client = activity.session2;
                String chatId = chatRoom.id;
                LabeledValue upload;
                if (client.isConfigured() && ((BackendClient) client.context).isSupabase()) {
                    if (photo != null && photo.length != 0) {
                        if (photo.length > 921600) {
                            upload = new LabeledValue(false, "", "", "The photo is too large.");
                        } else {
                            try {
                                String path = ImagePaths.buildImagePath(chatId, UUID.randomUUID(), ImagePaths.isWebp(photo));
                                JsonPayload stored = ((BackendApi) client.secondary)
                                        .uploadToBucket("dw-group-photos", path, ImagePaths.isWebp(photo) ? "image/webp" : "image/jpeg",
                                        photo, session);
                                JSONObject json = stored.asObject();
                                upload = stored.ok && json != null
                                        ? new LabeledValue(true, json.optString("url"), json.optString("name"), null)
                                        : new LabeledValue(false, "", "", stored.message);
                            } catch (Exception e) {
                                upload = new LabeledValue(false, "", "", e.getMessage());
                            }
                        }
                    } else {
                        upload = new LabeledValue(false, "", "", "File is empty.");
                    }
                } else {
                    long now = System.currentTimeMillis();
                    int[] header = ImagePaths.THUMBNAIL_SIZES;
                    upload = client.uploadFile(new StringBuilder("dw-avatar-group-").append(now)
                            .append(ImagePaths.isWebp(photo) ? ".webp" : ".jpg").toString(),
                            ImagePaths.isWebp(photo) ? "image/webp" : jpeg, photo, session);
                }
                // The session is passed along so task 18 can ignore the result if the user
                // switched sessions meanwhile.
                activity.runOnUiThread(new ContactListUpdater(activity, session, upload, chatRoom, 18));
                return;
            }
            case 15: {
                // Task 15: sets a company group row's icon and spoken descriptions from its
                // approval state.
                MainActivity settingsActivity = (MainActivity) this.target;
                ApprovalRecord approvalRecord = (ApprovalRecord) this.source;
                ImageView icon = (ImageView) this.payload;
                View row = (LinearLayout) this.extra;
                boolean previewsPaused = MainActivity.previewsPaused;
                boolean pending = approvalRecord.isPending();
                boolean approved = approvalRecord.approved;
                // Approved takes precedence over pending for the icon and text. The colour only
                // checks pending, so a record that is both approved and pending gets the compose
                // icon in the muted colour.
                int iconRes = approved ? R.drawable.ic_dw_compose : pending ? R.drawable.ic_dw_clock : R.drawable.ic_dw_add;
                String a;
                if (approved) {
                    a = "Open company group";
                } else if (pending) {
                    a = "Approval pending";
                } else {
                    a = "Request to join";
                }
                icon.setImageResource(iconRes);
                icon.setColorFilter(pending ? settingsActivity.mutedColor : settingsActivity.accentColor2);
                icon.setContentDescription(settingsActivity.localize(a));
                // The row reads as the record's `url`, then "Company group", then the action text,
                // each localized except the url.
                row.setContentDescription(approvalRecord.url + ", " + settingsActivity.localize("Company group") + ", "
                        + settingsActivity.localize(a));
                return;
            }
            // Task 16: applies the result of a profile photo update.
            case 16: {
                String empty = "";
                MainActivity activity = (MainActivity) this.target;
                androidx.fragment.app.a_2 result = (androidx.fragment.app.a_2) this.source;
                LabeledValue upload = (LabeledValue) this.payload;
                File file = (File) this.extra;
                boolean previewsPaused = MainActivity.previewsPaused;
                if (!result.c) {
                    String errMsg = (String) result.e;
                    Toast.makeText(activity, errMsg == null ? "Profile update failed." : errMsg, 1).show();
                } else {
                    Session current = activity.currentSession;
                    // With no signed-in session, the task returns without a toast or any change.
                    if (current == null) {
                        return;
                    }
                    String displayName = current.displayName;
                    String handle = current.nickname;
                    String url = upload.url;
                    String name = upload.name;
                    String path = file == null ? "" : file.getAbsolutePath();
                    Session latest = activity.currentSession;
                    // The current name and nickname are kept and the new photo URL, name and local
                    // path are set. The language defaults to English and the area to "" when the
                    // latest session is null.
                    activity.updateProfile(displayName, handle, url, name, path, latest == null ? "English" : latest.language,
                            latest != null ? latest.area : empty);
                    // The whole bitmap cache is cleared so cached images, including the old
                    // avatar, are loaded again.
                    activity.bitmapCache.evictAll();
                    Toast.makeText(activity, "Profile photo updated.", 0).show();
                    activity.refreshScreen(3);
                }
                return;
            }
            case 17: {
                // Task 17: runs the success or failure callback for a message action. The failure
                // callback runs before the toast.
                MainActivity activity = (MainActivity) this.target;
                androidx.fragment.app.a_2 result = (androidx.fragment.app.a_2) this.source;
                Runnable onSuccess = (Runnable) this.payload;
                Runnable onFailure = (Runnable) this.extra;
                boolean previewsPaused = MainActivity.previewsPaused;
                if (result.c) {
                    onSuccess.run();
                } else {
                    onFailure.run();
                    String errMsg = (String) result.e;
                    Toast.makeText(activity, errMsg == null ? "Message action failed." : errMsg, Toast.LENGTH_LONG).show();
                }
                // The conversation cache is refreshed and the open chat redrawn after both success
                // and failure.
                activity.chatStore.updateConversationCache(activity.groups);
                Conversation2 current = activity.currentChat;
                if (current != null) {
                    activity.showConversation(current, false);
                }
                return;
            }
            case 18: {
                // Task 18: applies the group photo upload from task 14, only while that session is
                // current and the activity is alive. Failures show the error text or a fixed
                // fallback.
                MainActivity activity = (MainActivity) this.target;
                Session session = (Session) this.source;
                LabeledValue upload = (LabeledValue) this.payload;
                Conversation2 chatRoom = (Conversation2) this.extra;
                if (session == activity.currentSession && !activity.isFinishing() && !activity.isDestroyed()) {
                    boolean success = upload.success;
                    String error = upload.error;
                    if (!success) {
                        StringFormatter.showToast(activity,
                                error == null || error.trim().isEmpty() ? "The group photo could not be updated. Try again."
                                : error, activity, 1);
                    } else {
                        activity.saveGroupPhoto(chatRoom, upload);
                    }
                }
                return;
            }
            case 19:
                this.showLanguagePackStatus();
                return;
            case 20:
                this.updateSpokenTranslationToggle();
                return;
            case 21: {
                MainActivity activity = (MainActivity) this.target;
                // Task 21 runs the save task first, then reopens the form editor for the same
                // container and form with the flag false, so the editor shows the saved state.
                SettingsSaveTask saveTask = (SettingsSaveTask) this.source;
                LinearLayout container = (LinearLayout) this.payload;
                FormState form = (FormState) this.extra;
                boolean previewsPaused = MainActivity.previewsPaused;
                saveTask.run();
                activity.showFormEditor(container, form, false);
                return;
            }
            case 22:
                this.uploadFormCover();
                return;
            case 23:
                this.openFormAnswersDialog();
                return;
            case 24:
                this.applyCroppedBitmap();
                return;
            case 25:
                this.createInviteCode();
                return;
            case 26:
                this.applyFormQuestionSettings();
                return;
            case 27:
                this.loadFormForForwarding();
                return;
            case 28:
                this.loadStatusList();
                return;
            default: {
                // Any task id outside 0 to 28: finds the chat message whose `language` field
                // equals the form id and forwards it with the chat key.
                MainActivity activity = (MainActivity) this.target;
                String formId = (String) this.payload;
                AlertDialog[] dialogs = (AlertDialog[]) this.source;
                ChatKey chatKey = (ChatKey) this.extra;
                boolean previewsPaused = MainActivity.previewsPaused;
                ChatMessage found = null;
                // Look in the open chat first, then in every group.
                search: {
                    // A null or blank form id skips the search, so the "open from its chat" toast
                    // is shown.
                    if (formId != null && !formId.trim().isEmpty()) {
                        Conversation2 current = activity.currentChat;
                        if (current != null) {
                            Iterator iterator = current.messages.iterator();
                            while (iterator.hasNext()) {
                                ChatMessage message = (ChatMessage) iterator.next();
                                if (message != null && formId.equals(message.language)) {
                                    found = message;
                                    // The labelled break leaves the whole search block, so a match
                                    // in the open chat skips the group scan. The group scan may
                                    // visit the open chat again when nothing matched there.
                                    break search;
                                }
                            }
                        }
                        groups: for (Conversation2 conversation : (ArrayList<Conversation2>) activity.groups) {
                            Iterator iterator = conversation.messages.iterator();
                            while (iterator.hasNext()) {
                                ChatMessage message = (ChatMessage) iterator.next();
                                if (message != null && formId.equals(message.language)) {
                                    found = message;
                                    break groups;
                                }
                            }
                        }
                    }
                }
                if (found == null) {
                    Toast.makeText(activity, "Open this form from its chat before forwarding.", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog holder may be empty. A stored dialog is dismissed before
                    // forwarding.
                    Dialog dialog = dialogs[0];
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    activity.forwardForm(found, chatKey);
                }
                return;
            }
        }
    }
}
