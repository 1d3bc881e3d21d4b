/*
 * Runs one of seven jobs for MainActivity, chosen by the task code, with the job's inputs held in
 * six untyped slots. Each typed constructor fixes the code and the slot layout for one job, and
 * the generic constructor takes the code directly. Modes 1, 4 and 5 call the backend and then post
 * the outcome with runOnUiThread to ActivityTask or ActivityActionTask, so they suit a worker
 * thread. Modes 0, 2, 3 and the default touch views or show toasts, so they belong on the UI
 * thread. Most jobs first check that their session, chat or form is still current and do nothing
 * when it is not.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import app.async.CallTask;
import chat.ChatKey;
import app.remote.BackendClient;
import util.StringFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    /**
     * The meaning of each slot depends on the task code. The parameters each constructor stores
     * define the slot layout, and run casts the slots back to those types, so a slot filled with
     * the wrong type fails with ClassCastException inside run.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    /**
     * 0 approval update, 1 forward message, 2 nickname result, 3 answer list, 4 form status
     * change, 5 form fetch; any other value, including 6, is handled as a form result.
     */
    public final int task;
    public final MainActivity activity;

    /**
     * Task 3: the answer list container, the questions, the chat key, the button, the item range
     * and the step updater; the last four are handed to each edit button.
     */
    public MainActivityTask(MainActivity mainActivity,
                              LinearLayout linearLayout,
                              ArrayList arrayList,
                              ChatKey chatKey,
                              Button button,
                              ItemRange itemRange,
                              QuizStepUpdater stepUpdater) {
        final int i = 3;

        this.task = i;
        this.activity = mainActivity;
        this.arg4 = linearLayout;
        this.arg2 = arrayList;
        this.arg3 = chatKey;
        this.arg0 = button;
        this.arg1 = itemRange;
        this.arg5 = stepUpdater;
    }

    /**
     * The only way to build modes 2 and 5, or any code that no typed constructor fixes; arg3 is
     * always a Session.
     */
    public MainActivityTask(MainActivity activity,
                            Object arg0,
                            Object arg1,
                            Object arg2,
                            Session arg3,
                            Object arg4,
                            Object arg5,
                            int task) {
        this.task = task;
        this.activity = activity;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    /**
     * Task 0: arg0 holds the CallTask outcome and arg1 the approval record to update; arg2, arg4
     * and arg5 are the list, container and label used for re-rendering, and arg3 is the session
     * used for the staleness check.
     */
    public MainActivityTask(MainActivity activity,
                            Session session,
                            CallTask actionOutcome,
                            ApprovalRecord approvalRecord,
                            ArrayList arrayList,
                            LinearLayout linearLayout,
                            TextView textView) {
        int i = 0;

        this.task = i;
        this.activity = activity;
        this.arg3 = session;
        this.arg0 = actionOutcome;
        this.arg1 = approvalRecord;
        this.arg2 = arrayList;
        this.arg4 = linearLayout;
        this.arg5 = textView;
    }

    /**
     * Task 1: the chat key, the backend client, the message to forward, the selected
     * conversations, the session and the forward dialog.
     */
    public MainActivityTask(MainActivity mainActivity,
                              ChatKey chatKey,
                              BackendClient backendClient,
                              ChatMessage message,
                              ArrayList arrayList,
                              Session session,
                              AlertDialog dialog) {
        final int i = 1;

        this.task = i;
        this.activity = mainActivity;
        this.arg0 = chatKey;
        this.arg1 = backendClient;
        this.arg4 = message;
        this.arg2 = arrayList;
        this.arg3 = session;
        this.arg5 = dialog;
    }

    /**
     * Task 6, handled by the default branch: arg4 is the CallTask outcome and arg5 the form JSON
     * that is shown when the form id is not a VPS link.
     */
    public MainActivityTask(MainActivity activity,
                            ChatKey chatKey,
                            String str,
                            Session session,
                            BackendClient backendClient,
                            CallTask actionOutcome,
                            JSONObject jSONObject) {
        final int i = 6;

        this.task = i;
        this.activity = activity;
        this.arg0 = chatKey;
        this.arg1 = str;
        this.arg3 = session;
        this.arg2 = backendClient;
        this.arg4 = actionOutcome;
        this.arg5 = jSONObject;
    }

    /**
     * Task 4: the new status goes in arg4 and the completion Runnable in arg5, and both are passed
     * through to ActivityActionTask.
     */
    public MainActivityTask(MainActivity mainActivity,
                              ChatKey chatKey,
                              String str,
                              BackendClient backendClient,
                              String str2,
                              Session session,
                              Runnable runnable) {
        final int i = 4;

        this.task = i;
        this.activity = mainActivity;
        this.arg0 = chatKey;
        this.arg1 = str;
        this.arg2 = backendClient;
        this.arg4 = str2;
        this.arg3 = session;
        this.arg5 = runnable;
    }

    @Override
    public final void run() {
        switch (this.task) {
            case 0: {
                ArrayList arrayList = (ArrayList) this.arg2;
                LinearLayout linearLayout = (LinearLayout) this.arg4;
                TextView textView = (TextView) this.arg5;
                MainActivity info = this.activity;
                Session session = (Session) this.arg3;

                // This is an identity comparison: if currentSession has changed since the task was
                // built, the result is dropped without any message.
                if (session == info.currentSession) {
                    final CallTask info2 = (CallTask) this.arg0;

                    // Only a successful outcome carrying a non-null ApprovalRecord updates
                    // anything: its active flag is copied onto the record already in the list,
                    // then the whole list re-renders. A failure, or a success with no record,
                    // shows a long toast built from the outcome's callback text.
                    if (info2.flag) {
                        final ApprovalRecord record = (ApprovalRecord) info2.owner;

                        if (record != null) {
                            final ApprovalRecord info3 = (ApprovalRecord) this.arg1;

                            info3.active = record.active;
                            info.renderApprovals(
                                    arrayList,
                                    linearLayout,
                                    textView
                            );
                        } else {
                            Toast.makeText(info, info.companyGroupMessage((String) info2.callback), 1).show();
                        }
                    } else {
                        Toast.makeText(info, info.companyGroupMessage((String) info2.callback), 1).show();
                    }
                }
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                ChatKey chatKey = (ChatKey) this.arg0;
                BackendClient backendClient = (BackendClient) this.arg1;
                ChatMessage message = (ChatMessage) this.arg4;
                ArrayList arrayList = (ArrayList) this.arg2;
                Session session = (Session) this.arg3;
                AlertDialog dialog = (AlertDialog) this.arg5;

                // If the chat key is no longer current, nothing is posted and the dialog is left
                // as it is.
                if (MainActivity.isCurrent(chatKey)) {
                    // config is backendClient.context cast to BackendClient; it decides the
                    // request format and the server URL, while backendClient makes the calls.
                    BackendClient config = (BackendClient) backendClient.context;
                    ArrayList forwarded = new ArrayList();
                    ListResult result;

                    // Every path through this labeled block assigns result and leaves by break, so
                    // exactly one ListResult reaches the UI. The checks run in this order:
                    // backend configured with a session, signed in with a non-blank token, message
                    // present with a non-blank title, not muted or locked, and a non-empty
                    // selection.
                    resolve: {
                        if (backendClient.isBackendConfigured() && session != null) {
                            String token = session.sessionToken;

                            if (session.signedIn && token != null && !token.trim().isEmpty()) {
                                if (message != null) {
                                    String sourceId = message.remoteId;

                                    if (sourceId != null && !sourceId.trim().isEmpty()) {
                                        if (!message.muted && !message.locked) {
                                            if (arrayList.isEmpty()) {
                                                result = new ListResult(false, forwarded, "Choose at least one chat.");
                                                break resolve;
                                            }
                                            try {
                                                JSONArray targets = new JSONArray();

                                                // Null conversations and conversations with a blank
                                                // id are skipped instead of failing the request; a
                                                // null title is sent as an empty string and a null
                                                // type as Direct.
                                                for (Conversation2 conversation : (ArrayList<Conversation2>) arrayList) {
                                                    if (conversation != null) {
                                                        String conversationId = conversation.id;

                                                        if (conversationId != null && !conversationId.trim().isEmpty()) {
                                                            JSONObject json = new JSONObject();
                                                            json.put("conversationId", conversationId.trim());
                                                            String title = conversation.title;
                                                            json.put("conversationTitle", title == null ? "" : title.trim());
                                                            String type = conversation.type;
                                                            if (type == null) {
                                                                type = "Direct";
                                                            }
                                                            json.put("conversationType", type);
                                                            json.put("participants", BackendClient.collectSearchTerms(conversation, session));
                                                            // A new random id is made for each target, so
                                                            // forwarding to two chats sends two different
                                                            // clientMessageId values.
                                                            json.put("clientMessageId", UUID.randomUUID().toString());
                                                            targets.put(json);
                                                        }
                                                    }
                                                }

                                                // Every selected chat can be skipped, for example
                                                // two chats that both have blank ids, which gives
                                                // this error instead of sending an empty request.
                                                if (targets.length() == 0) {
                                                    result = new ListResult(false, forwarded, "Choose at least one valid chat.");
                                                    break resolve;
                                                }

                                                JSONObject request = new JSONObject();
                                                JSONObject response;
                                                // The same content uses snake_case keys for the
                                                // Supabase cloud function and camelCase keys for the
                                                // server POST, which also sends the session token.
                                                if (config.isSupabase()) {
                                                    request.put("source_message_id", message.remoteId.trim());
                                                    request.put("targets", targets);
                                                    response = backendClient.invokeCloudFunction(session, "dw_forward_message", request);
                                                } else {
                                                    request.put("sourceMessageId", message.remoteId.trim());
                                                    request.put("targets", targets);
                                                    response = backendClient.requestJson("POST", config.getServerUrl() + "/functions/forwardDWMessage",
                                                            token, request);
                                                }
                                                // A missing result object or messages array counts
                                                // as failure, using the response's error text if it
                                                // has one.
                                                JSONObject resultJson = response.optJSONObject("result");
                                                JSONArray messages = resultJson == null ? null : resultJson.optJSONArray("messages");

                                                if (messages == null) {
                                                    result = new ListResult(false, forwarded,
                                                            response.optString("error", "Message could not be forwarded."));
                                                    break resolve;
                                                }

                                                // Entries without a message object are skipped; each
                                                // parsed message is paired with the conversation id
                                                // of its target.
                                                for (int index = 0; index < messages.length(); index++) {
                                                    JSONObject entry = messages.optJSONObject(index);
                                                    JSONObject messageJson = entry == null ? null : entry.optJSONObject("message");

                                                    if (entry != null && messageJson != null) {
                                                        String targetId = entry.optString("conversationId");
                                                        ChatMessage parsed = backendClient.parseMessage(messageJson, session, index);
                                                        forwarded.add(new PeerRef(parsed, targetId));
                                                    }
                                                }

                                                // Success means at least one message came back:
                                                // three targets with two usable entries give success
                                                // with two PeerRefs and no message, while no usable
                                                // entries give failure.
                                                result = new ListResult(!forwarded.isEmpty(), forwarded,
                                                        forwarded.isEmpty() ? "No messages were forwarded." : null);
                                                break resolve;
                                            } catch (Exception e) {
                                                String error = e.getMessage();
                                                result = new ListResult(false, forwarded, error);
                                                break resolve;
                                            }
                                        }
                                        // Reached when the message is muted or locked.
                                        result = new ListResult(false, forwarded, "This message cannot be forwarded.");
                                        break resolve;
                                    }
                                }
                                // Reached when the message is null or its remote id is null or
                                // blank.
                                result = new ListResult(false, forwarded, "Wait until this message is sent before forwarding it.");
                                break resolve;
                            }
                        }
                        // Reached when the backend is not configured, the session is null or not
                        // signed in, or the token is null or blank.
                        result = new ListResult(false, forwarded, "Sign in to forward messages.");
                    }

                    // ActivityTask mode 5 receives the result on the UI thread along with the chat
                    // key, session, backend client and dialog.
                    activity.runOnUiThread(new ActivityTask(activity, chatKey, session, backendClient, dialog, result, 5));
                }
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                View button = (Button) this.arg0;
                // outcome.c is the success flag, and outcome.e holds the error text on failure.
                androidx.fragment.app.a_2 outcome = (androidx.fragment.app.a_2) this.arg1;
                TextView nicknameField = (EditText) this.arg2;
                Session session = (Session) this.arg3;
                String nickname = (String) this.arg4;
                Dialog dialog = (AlertDialog) this.arg5;

                // The button is re-enabled on both paths, so a failed save can be tried again.
                button.setEnabled(true);

                if (!outcome.c) {
                    String error = (String) outcome.e;
                    // A null error falls back to a fixed message, and the text is localized before
                    // it is set on the field.
                    nicknameField.setError(activity.localize(error == null ? "Could not save that nickname." : error));
                } else {
                    Session current = activity.currentSession;
                    // Settings are saved only when the signed-in account's email matches the
                    // session's, ignoring case; the session's stored values are passed first and
                    // the entered nickname last.
                    if (current != null && current.email.equalsIgnoreCase(session.email)) {
                        activity.saveSettings(
                                session.nickname,
                                session.displayName,
                                session.email,
                                session.phone,
                                session.avatarUrl,
                                session.area,
                                nickname
                        );
                    }
                    dialog.dismiss();
                    Toast.makeText(activity, activity.localize("Nickname saved."), 0).show();
                    // The screen is redrawn first, and then MainActivityDeferredTask mode 12 is
                    // posted through the container to run 350 ms later.
                    if (activity.contentContainer != null) {
                        activity.renderScreen(activity.screenState);
                    }
                    View container = activity.contentContainer;
                    if (container != null) {
                        container.postDelayed(
                                new MainActivityDeferredTask(activity, 12),
                                350L
                        );
                    }
                }
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                ViewGroup container = (LinearLayout) this.arg4;
                ArrayList questions = (ArrayList) this.arg2;
                ChatKey chatKey = (ChatKey) this.arg3;
                Button button = (Button) this.arg0;
                ItemRange itemRange = (ItemRange) this.arg1;
                QuizStepUpdater stepUpdater = (QuizStepUpdater) this.arg5;

                // The container is cleared first, so each run rebuilds the list instead of adding
                // a second copy.
                container.removeAllViews();

                int next;
                // next is index plus one and serves both as the 1-based number in the label and as
                // the loop step; the edit button still receives the 0-based index.
                for (int index = 0; index < questions.size(); index = next) {
                    ViewBindingHolder holder = (ViewBindingHolder) questions.get(index);
                    LinearLayout row = activity.createRowLayout();
                    // Gravity value 16 is Gravity.CENTER_VERTICAL.
                    row.setGravity(16);
                    row.setPadding(0, activity.dpToPx(8), 0, activity.dpToPx(8));

                    LinearLayout column = activity.createColumnLayout();
                    String prompt = holder.json.optString("prompt", activity.localize("Question"));

                    next = index + 1;
                    column.addView(activity.createLabel(next + ". " + prompt, 14, activity.accentColor, 1));

                    // Summarize the current answer for the review list
                    QuestionView signatureView = holder.selection;
                    String answer;

                    // The answer comes from the first source the holder has, in this order:
                    // signature view, text field, radio group, then the list of check boxes.
                    if (signatureView != null) {
                        try {
                            answer = AppPrefs.formatAnswerSummary(signatureView.readValue());
                        } catch (Exception e) {
                            // If reading the signature throws, the row asks the user to finish it,
                            // and the list is still built.
                            answer = signatureView.t("Finish your signature.");
                        }
                    } else {
                        EditText textInput = holder.editText;

                        if (textInput != null) {
                            answer = StringFormatter.textOf(textInput);
                            if (answer.isEmpty()) {
                                answer = activity.localize("Not answered");
                            }
                        } else {
                            RadioGroup choiceGroup = holder.radioGroup;

                            if (choiceGroup != null) {
                                // When nothing is checked the id is -1, findViewById returns null,
                                // and the row reads Not answered.
                                View checked = choiceGroup.findViewById(choiceGroup.getCheckedRadioButtonId());

                                if (checked instanceof RadioButton) {
                                    answer = ((RadioButton) checked).getText().toString();
                                } else {
                                    answer = activity.localize("Not answered");
                                }
                            } else {
                                ArrayList selected = new ArrayList<>();
                                for (CheckBox box : (ArrayList<CheckBox>) holder.items) {
                                    if (box.isChecked()) {
                                        selected.add(box.getText().toString());
                                    }
                                }

                                // Checked boxes are joined in list order, so with Red and Blue
                                // checked the row reads Red, Blue.
                                answer = selected.isEmpty() ? activity.localize("Not answered") : TextUtils.join(", ", selected);
                            }
                        }
                    }

                    TextView answerView = activity.createLabel(answer, 14, activity.mutedColor, 0);
                    answerView.setPadding(0, activity.dpToPx(4), activity.dpToPx(8), 0);
                    row.addView(column, StringFormatter.addWithWeight(1.0F, 0, -2, column, answerView));

                    View editButton = activity.createIconButton("Edit answer", R.drawable.ic_dw_edit, false);
                    editButton.setContentDescription(activity.localize("Edit answer") + ": " + prompt);
                    editButton.setOnClickListener(
                        new QuestionClickListener(activity, chatKey, button, itemRange, index, stepUpdater)
                    );

                    int width = activity.dpToPx(48);
                    int height = activity.dpToPx(48);
                    row.addView(editButton, new LinearLayout.LayoutParams(width, height));

                    container.addView(row);

                    // Dividers go only between rows: three questions give two dividers and one
                    // question gives none; -1 makes each divider as wide as its parent.
                    if (index < questions.size() - 1) {
                        View divider = new View(activity);
                        divider.setBackgroundColor(activity.dividerColor);

                        int thickness = activity.dpToPx(1);
                        container.addView(divider, new LinearLayout.LayoutParams(-1, thickness));
                    }
                }
                break;
            }
            // Background status change. It is skipped if the form is no longer current, and the
            // outcome goes to ActivityActionTask mode 7 on the UI thread.
            case 4: {
                MainActivity activity = this.activity;
                ChatKey chatKey = (ChatKey) this.arg0;
                String formId = (String) this.arg1;
                BackendClient backendClient = (BackendClient) this.arg2;
                String status = (String) this.arg4;
                Session session = (Session) this.arg3;
                Runnable onDone = (Runnable) this.arg5;

                if (MainActivity.isCurrentForm(chatKey, formId)) {
                    JSONObject request = BackendClient.buildFormJson(formId);
                    try {
                        request.put("status", status);
                    } catch (JSONException e) {
                    }

                    CallTask outcome;

                    // VPS form links use the team form call. On success its outcome is replaced by
                    // a new successful CallTask whose owner is the response's form object, which
                    // is null if the response has no form.
                    if (CommunicatorUtils.isVpsFormLink(formId)) {
                        outcome = backendClient.submitTeamForm(session, "status", request);
                        if (outcome.flag) {
                            JSONObject form = ((JSONObject) outcome.owner).optJSONObject("form");
                            outcome = new CallTask(true, form, null, null, 3);
                        }
                    } else {
                        // Other form ids go to setDWFormStatus through callFormAction, and that
                        // outcome is passed on unchanged.
                        outcome = backendClient.callFormAction(session, "setDWFormStatus", request, false);
                    }

                    activity.runOnUiThread(new ActivityActionTask(
                            activity,
                            chatKey,
                            formId,
                            session,
                            backendClient,
                            outcome,
                            onDone,
                            status,
                            7
                    ));
                }
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                ChatKey chatKey = (ChatKey) this.arg0;
                String formId = (String) this.arg1;
                BackendClient backendClient = (BackendClient) this.arg2;
                Session session = (Session) this.arg3;
                Conversation2 conversation = (Conversation2) this.arg4;
                String text = (String) this.arg5;

                // Fetches the form and hands it, with the conversation and text, to
                // ActivityActionTask mode 6 on the UI thread.
                if (MainActivity.isCurrentForm(chatKey, formId)) {
                    // The current-form check runs only before the fetch; this branch does not
                    // check again before posting the outcome.
                    CallTask outcome = backendClient.getForm(session, formId);
                    activity.runOnUiThread(new ActivityActionTask(
                            activity,
                            chatKey,
                            formId,
                            session,
                            backendClient,
                            conversation,
                            outcome,
                            text,
                            6
                    ));
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                ChatKey chatKey = (ChatKey) this.arg0;
                String formId = (String) this.arg1;
                Session session = (Session) this.arg3;
                BackendClient backendClient = (BackendClient) this.arg2;
                CallTask outcome = (CallTask) this.arg4;
                JSONObject fallbackForm = (JSONObject) this.arg5;

                // All five conditions must hold, so a result that arrives after a session or
                // backend switch, or after the activity has begun finishing, is ignored.
                if (MainActivity.isCurrentForm(chatKey, formId) && activity.currentSession == session
                        && activity.session2 == backendClient && !activity.isFinishing() && !activity.isDestroyed()) {
                    boolean success = outcome.flag;
                    JSONObject form = (JSONObject) outcome.owner;
                    String error = (String) outcome.callback;

                    if (!success) {
                        // When handleSessionError returns true nothing more happens here;
                        // otherwise a long toast shows the error and the form is reloaded.
                        if (!activity.handleSessionError(error)) {
                            Toast.makeText(activity, error, 1).show();
                            activity.reloadForm(formId, false, chatKey);
                        }
                    } else {
                        // For VPS links both arguments are the fetched form; for other ids the
                        // first argument is the JSON passed in arg5 and the second is the fetched
                        // form.
                        activity.showForm(
                                CommunicatorUtils.isVpsFormLink(formId) ? form : fallbackForm,
                                form,
                                chatKey
                        );
                    }
                }
                break;
            }
        }
    }
}
