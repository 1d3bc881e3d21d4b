/*
 * Shows the audit actions of one form in a modal AlertDialog, with list, detail, create, reassign,
 * status-change and history screens. showFor checks the activity and the gate, copies the form and
 * builds the dialog. open registers lifecycle callbacks, shows the window, draws it and loads the
 * first page. Each screen is drawn by render from mode and the state fields, so navigation sets
 * mode and calls render again. Remote calls go through request, which admits only one at a time
 * through the shared ConditionalGate. It submits a RemoteConfigTask to a single background thread
 * while setLoading disables the views.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONObject;

import app.constraints.TaskRunnable;

public final class AuditActionDialog {

    /**
     * Screen selector that render switches on. LIST is the starting value. goBack sends
     * TRANSITION, EDIT and HISTORY back to DETAIL, and sends DETAIL back to LIST.
     */
    public enum Mode {
        LIST,
        DETAIL,
        CREATE,
        HISTORY,
        EDIT,
        TRANSITION
    }

    public final Activity activity;

    /**
     * Copy parsed from the caller's form in showFor. CREATE reads its questions array for the
     * source-question spinner, and DETAIL looks up the linked question in it.
     */
    public final JSONObject form;

    /**
     * Sent with every actions and history request built through ActionUtils.actionsRequest.
     */
    public final String formId;

    /**
     * Sign-in value. showFor refuses to open when it is null or blank, and errorMessage replaces
     * any message that contains it.
     */
    public final String matchText;

    /**
     * Shared with the key and dismiss listeners. Its cancelled flag and supplier decide isAlive,
     * and its ready flag and token gate request. Both of those reads and writes are done while
     * synchronized on the gate itself.
     */
    public final ConditionalGate guard;

    /**
     * Optional translator for English UI keys. It is only ever called through the static localize
     * helper, which falls back to the key on null, blank or failure.
     */
    public final Function localize;

    public final TextView titleView;

    public final ImageButton backButton;

    public final ImageButton refreshButton;

    public final ProgressBar progressBar;

    public final TextView errorView;

    public final LinearLayout contentLayout;

    public final ScrollView scrollView;

    public final Button primaryButton;

    public final AlertDialog dialog;

    /**
     * Created in the constructor but registered with the application only in open, so building a
     * dialog without opening it registers nothing.
     */
    public final ActivityLifecycleHandler lifecycleCallbacks;

    public AlertDialog childDialog;

    /**
     * Starts at LIST, matching the screen open draws before the first page arrives.
     */
    public Mode mode = Mode.LIST;

    /**
     * Action JSON shown by DETAIL, EDIT, TRANSITION and HISTORY. Those branches of render
     * dereference it without a null check, so it must be set before mode moves to any of them.
     */
    public JSONObject action;

    /**
     * tags holds the action JSON objects of the current page and entries holds GroupMember values.
     * archived, active, order, locked, name and summary decide which controls render shows and
     * enables.
     */
    public final FormState2 listState;

    /**
     * History page read by the HISTORY screen. connectionSpecs holds the entry objects,
     * nextModeIndex is the page offset and hasMoreModes enables the next-page button.
     */
    public ConnectionSpecSelector historyPage = new ConnectionSpecSelector();

    /**
     * Offset that goBack reloads when returning from DETAIL to LIST.
     */
    public int pageIndex;

    /**
     * Values of the CREATE form. It starts empty apart from the linked response and source
     * question passed to the constructor.
     */
    public AuditActionDraft draft = new AuditActionDraft();

    /**
     * Target status and note for the TRANSITION screen. The primary button there is enabled only
     * while draftStatus is one of the allowed transitions.
     */
    public String draftStatus = "", draftNote = "", draftText = "";

    /**
     * Values the EDIT screen reads directly. It must be non-null whenever mode is EDIT.
     */
    public ActionReassignment reassignForm;
    // Reassign forms kept open per action version, keyed "id:version".
    public final HashMap extras = new HashMap();
    // The note typed for each status, so switching status and back keeps it.
    public final HashMap cache = new HashMap();

    public final RequestIdTracker queue = new RequestIdTracker(1);

    /**
     * One background thread, so submitted request tasks run in submission order and never overlap
     * each other.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(1));

    /**
     * Future of the most recent task submitted by request.
     */
    public Future pendingTask;

    /**
     * Views disabled by setLoading, mapped to the enabled flag each had before. Identity keys keep
     * distinct views apart whatever their equals does.
     */
    public final IdentityHashMap enabledStates = new IdentityHashMap();

    public final HashMap lookupCache = new HashMap();

    public final HashMap resultCache = new HashMap();

    public AuditActionDialog(
            Activity activity,
            JSONObject form,
            String formId,
            String matchText,
            ConditionalGate guard,
            Function localize,
            String linkedResponseId,
            String sourceQuestionId) {
        // listState starts with empty lists and empty strings so that the first render, which runs
        // before any load finishes, can iterate and compare without nulls.
        FormState2 context = new FormState2();
        context.tags = new ArrayList<>();
        context.entries = new ArrayList<>();
        context.name = "";
        context.summary = "";
        listState = context;
        this.activity = activity;
        this.form = form;
        this.formId = formId;
        this.matchText = matchText;
        this.guard = guard;
        this.localize = localize;
        // Pre-fills the CREATE form. showFor passes empty strings here, so its drafts start with
        // no linked response and no source question.
        draft.linkedResponse = linkedResponseId;
        draft.sourceQuestion = sourceQuestionId;
        // The root column stacks the header row, a thin progress bar, the error text, the
        // scrollable content and the primary button, in that order.
        var root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiStyles.dp(activity, 16), UiStyles.dp(activity, 8), UiStyles.dp(activity, 16), UiStyles.dp(activity, 12));
        root.setBackgroundColor(UiStyles.backgroundColor);
        var header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // Each header icon button gets a fixed 48dp square. The title between them takes the
        // remaining width through weight 1.
        backButton = createIconButton(R.drawable.ic_dw_back, new ActionStateTask(this, 5), "Back");
        header.addView(backButton, new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        titleView = createTextView("", 18, true);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        refreshButton = createIconButton(R.drawable.ic_dw_refresh, new ActionStateTask(this, 6), "Refresh");
        header.addView(refreshButton, new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        header.addView(
                createIconButton(R.drawable.ic_dw_close, new ActionStateTask(this, 7), "Close"),
                new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        root.addView(header);
        progressBar =
                new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setContentDescription(localize(localize, "Loading"));
        // INVISIBLE rather than GONE keeps the 3dp strip reserved, so the layout does not shift
        // when loading starts.
        progressBar.setVisibility(View.INVISIBLE);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 3)));
        errorView = createTextView("", 14, false);
        // A polite live region lets accessibility services announce a new error text without a
        // focus change.
        errorView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(false);
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the scroll area all leftover height, which keeps the
        // primary button pinned at the bottom.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        primaryButton = createButton("", new ActionStateTask(this, 8));
        root.addView(primaryButton, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new AlertDialog.Builder(activity).setView(root).create();
        // Touches outside the window do not close it. The key listener and the dismiss listener
        // receive the gate, so both can act on the shared state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this, guard, 1));
        lifecycleCallbacks = new ActivityLifecycleHandler(2, activity, this);
        dialog.setOnDismissListener(new DismissAction(this, guard, activity));
    }

    /**
     * Entry point. It returns silently when the activity is finishing or destroyed, or when the
     * gate built from canAttach refuses. For a blank matchText it raises IllegalArgumentException,
     * so the catch shows that message in a plain alert. Any exception thrown while copying the
     * form or building the dialog also ends in that alert, through errorMessage.
     */
    public static void showFor(
            Activity activity,
            JSONObject form,
            String matchText,
            BooleanSupplier canAttach,
            Function localize) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // One gate per dialog. It is passed to the constructor and kept as guard, so isAlive and
        // request consult the same supplier later.
        var guard = new ConditionalGate(canAttach, 1);
        if (!guard.evaluateSupplier()) {
            return;
        }
        try {
            if (matchText == null || matchText.trim().isEmpty()) {
                throw new IllegalArgumentException("Sign in again to view audit actions.");
            }
            // Round-tripping through toString parses a separate JSONObject, so later reads and
            // edits work on a copy, not on the caller's object.
            var copy = new JSONObject(form.toString());
            // The id is read from "formId", falling back to "objectId" when that key is absent.
            var formId = ActionUtils.auditFormId(copy.optString("formId", copy.optString("objectId")));
            new AuditActionDialog(
                    activity, copy, formId, matchText, guard, localize, "", "")
                    .open();
        } catch (Exception exception) {
            new AlertDialog.Builder(activity)
                    .setTitle(localize(localize, "Audit actions"))
                    .setMessage(localize(localize, errorMessage(exception, matchText)))
                    .setPositiveButton(localize(localize, "Close"), null)
                    .show();
        }
    }

    /**
     * The callbacks are registered before show. The window size can only be set once show has
     * created the window, and render runs before loadActions(0) so the empty list screen appears
     * while the first page loads.
     */
    public final void open() {
        activity
                .getApplication()
                .registerActivityLifecycleCallbacks(lifecycleCallbacks);
        dialog.show();
        if (dialog.getWindow() != null) {
            var metrics = activity.getResources().getDisplayMetrics();
            // Width is the smaller of 640dp and the screen width less 24dp. At density 3 on a
            // 1080px-wide screen, 1920 against 1008 gives 1008px. Height is 90% of the screen, so
            // 2400px gives 2160px.
            dialog.getWindow().setLayout(
                    Math.min(UiStyles.dp(activity, 640), metrics.widthPixels - UiStyles.dp(activity, 24)),
                    (int) (metrics.heightPixels * 0.9));
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the text fields in the
            // scroll view stay reachable.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        render();
        loadActions(0);
    }

    /**
     * Returns false right away once the gate is cancelled. Otherwise it also requires a live host
     * and a true supplier, and it dismisses the dialog when either fails. The call therefore has a
     * side effect, which is why most entry points call it first.
     */
    public final boolean isAlive() {
        var host = activity;
        synchronized (guard) {
            if (guard.cancelled) {
                return false;
            }
        }
        if (!host.isFinishing() && !host.isDestroyed() && guard.evaluateSupplier()) {
            return true;
        }
        dialog.dismiss();
        return false;
    }

    /**
     * Requests the action page at the given offset for this form, passing null where loadHistory
     * passes an action id. Any failure while building the request is shown in the error view.
     */
    public final void loadActions(int order) {
        try {
            request("actions", ActionUtils.actionsRequest(order, formId, null), new ActionPageParser(this, order, 1));
        } catch (Exception exception) {
            showError(exception);
        }
    }

    /**
     * action.getString throws when "id" is missing. That exception lands in showError, which shows
     * the generic message because it is neither an IllegalArgumentException nor an IOException.
     */
    public final void loadHistory(int order) {
        try {
            request(
                    "actionHistory",
                    ActionUtils.actionsRequest(order, formId, action.getString("id")),
                    new ActionPageParser(this, order, 0));
        } catch (Exception exception) {
            showError(exception);
        }
    }

    /**
     * Admits a call only when the dialog is alive and the gate is not cancelled, not already
     * marked ready, and its supplier still agrees. A call made while ready is set is dropped, not
     * queued.
     */
    public final void request(String operation, JSONObject arguments, JsonCallback4 parser) {
        if (!isAlive()) {
            return;
        }
        final long token;
        // Checking and setting ready inside one synchronized block stops two callers from both
        // passing the check.
        synchronized (guard) {
            if (guard.cancelled || guard.ready || !guard.evaluateSupplier()) {
                return;
            }
            guard.ready = true;
            // Each admitted request takes a token one above the last, so after token 4 the next is
            // 5. The token is handed to the task together with the operation, arguments and
            // parser.
            token = guard.token + 1;
            guard.token = token;
        }
        // Any old error is hidden, and the views are disabled before the task is submitted, so
        // nothing can be clicked while it is queued.
        errorView.setVisibility(View.GONE);
        setLoading(true);
        pendingTask = executor.submit(new RemoteConfigTask(
                        this, token, operation, arguments, parser, 0));
    }

    /**
     * Rebuilds the whole content area from mode and the state fields on every call. It also sets
     * the title, which header buttons show and whether the primary button is visible and enabled.
     */
    public final void render() {
        contentLayout.removeAllViews();
        backButton.setVisibility(mode == Mode.LIST ? View.GONE : View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(
                mode == Mode.CREATE
                                || mode == Mode.EDIT
                                || mode == Mode.TRANSITION
                        ? View.VISIBLE
                        : View.GONE);
        // The primary button shows only in CREATE, EDIT and TRANSITION. In CREATE it is enabled
        // only when listState.archived and listState.active are both set, and the branches below
        // override the flag for EDIT and TRANSITION.
        primaryButton.setEnabled(
                mode != Mode.CREATE
                        || (listState.archived && listState.active));
        if (mode == Mode.EDIT) {
            primaryButton.setEnabled(ActionUtils.canUpdate(action, listState));
        } else if (mode == Mode.TRANSITION) {
            primaryButton.setEnabled(ActionUtils.allowedTransitions(
                                    listState.name, action, listState.active)
                            .contains(draftStatus));
        }
        switch (mode) {
            case LIST -> {
                titleView.setText(localize(localize, "Audit actions"));
                var header = new LinearLayout(activity);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.addView(
                        createTextView(
                                form.optString("title", localize(localize, "Form")), 14, true),
                        new LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                // The add button is shown on the same condition that enables Create action, so the
                // create screen cannot be reached while its submit would be disabled.
                if (listState.archived && listState.active) {
                    header.addView(
                            createIconButton(
                                    R.drawable.ic_dw_add,
                                    new ActionStateTask(this, 1),
                                    "New action"),
                            new LinearLayout.LayoutParams(
                                    UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
                }
                contentLayout.addView(header);
                // The empty-page note appears only once listState.archived is set, so the first
                // render before loading shows no message.
                if (listState.archived && listState.tags.isEmpty()) {
                    contentLayout.addView(
                            createTextView(localize(localize, "No actions on this page."), 14, false));
                }
                for (JSONObject item : (ArrayList<JSONObject>) listState.tags) {
                    var row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setPadding(
                            0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 10));
                    row.setBackground(
                            UiStyles.createRippleBackground(
                                    activity, UiStyles.backgroundColor, android.graphics.Color.TRANSPARENT));
                    row.addView(createTextView(item.optString("title"), 16, true));
                    row.addView(
                            createTextView(
                                    localize(
                                            localize,
                                            statusLabel(item.optString("status"))),
                                    13,
                                    true));
                    row.addView(createTextView(
                                    localize(localize, "Assignee")
                                            + ": "
                                            + item.optString("assignee_name"),
                                    13,
                                    false));
                    // An action counts as overdue when its status is not "verified" and its due
                    // time is before now. A missing or unparseable due_at falls into the catch and
                    // shows as not overdue.
                    boolean overdue;
                    try {
                        overdue =
                                !"verified"
                                                .equals(item.optString("status"))
                                        && ActionUtils.parseInstant(item.optString("due_at"))
                                                .isBefore(Instant.now());
                    } catch (RuntimeException exception) {
                        overdue = false;
                    }
                    row.addView(createTextView(
                                    localize(localize, overdue ? "Overdue" : "Due")
                                            + ": "
                                            + formatDate(item.optString("due_at")),
                                    13,
                                    false));
                    row.setFocusable(true);
                    row.setOnClickListener(
                            new ClickListener2(this, item, 3));
                    contentLayout.addView(row);
                    addDivider();
                }
                // Pager controls use listState.order as the offset, the number of rows shown and
                // listState.locked as the next-page permission. They appear only once
                // listState.archived is set.
                if (listState.archived) {
                    addPager(
                            listState.order,
                            listState.tags.size(),
                            listState.locked,
                            new ValueSetter(this, 0));
                }
            }
            case DETAIL -> {
                titleView.setText(localize(localize, "Action"));
                contentLayout.addView(createTextView(action.optString("title"),
                                17,
                                true));
                contentLayout.addView(createTextView(
                                localize(
                                                localize,
                                                statusLabel(action.optString("status")))
                                        + " | "
                                        + localize(localize, "Version")
                                        + " "
                                        + action.optInt("version"),
                                13,
                                true));
                addInfoRow("Assignee", action.optString("assignee_name"));
                addInfoRow("Reviewer", action.optString("reviewer_name"));
                addInfoRow("Due", formatDate(action.optString("due_at")));
                if (!action.optString("finding").isEmpty()) {
                    addInfoRow("Finding", action.optString("finding"));
                }
                // A question id that no longer matches a question in the form still gets a row,
                // labelled Question unavailable.
                var questionId = action.optString("question_id");
                if (!questionId.isEmpty()) {
                    var question = ActionUtils.findQuestion(questionId, form);
                    addInfoRow(
                            "Source question",
                            question == null
                                    ? localize(localize, "Question unavailable")
                                    : question.optString("prompt"));
                }
                // The note appears only when response_id is present, not JSON null and not empty.
                if (!action.isNull("response_id")
                        && !action.optString("response_id").isEmpty()) {
                    contentLayout.addView(createTextView(
                                    localize(
                                            localize,
                                            "Source response linked"),
                                    13,
                                    false));
                }
                addDivider();
                // One button per allowed target status, each handing that status to its
                // ScheduledTask. Any status outside the four listed is labelled Reopen action, the
                // same as "reopened".
                for (String status : (List<String>) ActionUtils.allowedTransitions(
                        listState.name, action, listState.active)) {
                    var label =
                            switch (status) {
                                case "acknowledged" -> "Acknowledge";
                                case "reopened" -> "Reopen action";
                                case "ready" -> "Mark ready for review";
                                case "verified" -> "Verify completion";
                                default -> "Reopen action";
                            };
                    contentLayout.addView(createButton(
                                    label,
                                    new ScheduledTask(this, status, 3)));
                }
                // Reassign uses the same ActionUtils.canUpdate check that enables Save assignment
                // on the EDIT screen.
                if (ActionUtils.canUpdate(action, listState)) {
                    contentLayout.addView(createButton(
                                    "Reassign", new ActionStateTask(this, 2)));
                }
                var history = createButton("History", new ActionStateTask(this, 3));
                history.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_dw_clock, 0, 0, 0);
                history.setCompoundDrawablePadding(UiStyles.dp(activity, 8));
                contentLayout.addView(history);
            }
            case CREATE -> {
                titleView.setText(localize(localize, "New action"));
                primaryButton.setText(localize(localize, "Create action"));
                addTextField(
                        "Action title",
                        (String) draft.title,
                        new ValueSetter(this, 1),
                        false);
                addTextField(
                        "Finding / note",
                        (String) draft.finding,
                        new ValueSetter(this, 2),
                        true);
                addPickers(
                        (String) draft.assigneeId,
                        (String) draft.reviewerId,
                        new ValueSetter(this, 3),
                        new ValueSetter(this, 4));
                // The two lists run in parallel. Position 0 pairs an empty id with No source
                // question, and each later position pairs a question id with its label.
                var ids = new ArrayList();
                var labels = new ArrayList();
                ids.add("");
                labels.add(localize(localize, "No source question"));
                var questions = form.optJSONArray("questions");
                // The number in a label is the question's 1-based position in the form. Questions
                // without an id are skipped but still counted, so with the second question skipped
                // the labels read "1." and "3.".
                for (int index = 0;
                        questions != null && index < questions.length();
                        index++) {
                    var question = questions.optJSONObject(index);
                    if (question != null
                            && !question.optString("id").isEmpty()) {
                        ids.add(question.optString("id"));
                        labels.add(
                                (index + 1)
                                        + ". "
                                        + question.optString(
                                                "prompt",
                                                localize(localize, "Question")));
                    }
                }
                addSpinner(
                        "Source question",
                        ids,
                        labels,
                        (String) draft.sourceQuestion,
                        new ValueSetter(this, 5));
                // The due date picker receives the current draft value, so a date already chosen
                // survives every re-render.
                addDueDatePicker(
                        (Instant) draft.dueAt, new ValueSetter(this, 6));
                // The remove control appears only when the draft holds a non-empty linked
                // response.
                if (!((String) draft.linkedResponse).isEmpty()) {
                    var evidence = new LinearLayout(activity);
                    evidence.setGravity(Gravity.CENTER_VERTICAL);
                    evidence.addView(
                            createTextView(
                                    localize(
                                            localize,
                                            "Source response linked"),
                                    13,
                                    false),
                            new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    evidence.addView(
                            createIconButton(
                                    R.drawable.ic_dw_close,
                                    new ActionStateTask(this, 4),
                                    "Remove linked response"),
                            new LinearLayout.LayoutParams(
                                    UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
                    contentLayout.addView(evidence);
                }
            }
            case EDIT -> {
                titleView.setText(localize(localize, "Reassign action"));
                primaryButton.setText(localize(localize, "Save assignment"));
                contentLayout.addView(createTextView(action.optString("title"),
                                16,
                                true));
                // Warns when the current assignee is not among listState.entries. The EDIT pickers
                // can then preselect only the leading placeholder entry.
                if (listState.findEntry(action.optString("assignee_id")) == null) {
                    contentLayout.addView(createTextView(
                                    localize(localize, "Assignee unavailable")
                                            + ": "
                                            + action.optString("assignee_name"),
                                    13,
                                    false));
                }
                // The reviewer warning covers two cases: the reviewer is missing from entries, or
                // is present but not allowed for listState.summary, the same filter addPickers
                // uses for reviewer choices.
                var reviewer =
                        listState.findEntry(action.optString("reviewer_id"));
                if (reviewer == null
                        || !reviewer.isAllowedFor(listState.summary)) {
                    contentLayout.addView(createTextView(
                                    localize(localize, "Reviewer unavailable")
                                            + ": "
                                            + action.optString("reviewer_name"),
                                    13,
                                    false));
                }
                // The reassign pickers, date and reason all read from and write to reassignForm,
                // not to draft.
                addPickers(
                        reassignForm.assigneeId,
                        reassignForm.reviewerId,
                        new ValueSetter(this, 8),
                        new ValueSetter(this, 9));
                addDueDatePicker(
                        reassignForm.dueAt,
                        new ValueSetter(this, 10));
                addTextField(
                        "Reason for reassignment",
                        reassignForm.note,
                        new ValueSetter(this, 11),
                        true);
            }
            case TRANSITION -> {
                var label =
                        switch (draftStatus) {
                            case "verified" -> "Verify completion";
                            case "acknowledged" -> "Acknowledge";
                            case "ready" -> "Mark ready for review";
                            default -> "Reopen action";
                        };
                titleView.setText(localize(localize, label));
                primaryButton.setText(localize(localize, label));
                contentLayout.addView(createTextView(action.optString("title"),
                                16,
                                true));
                contentLayout.addView(createTextView(
                                localize(
                                                localize,
                                                statusLabel(
                                                        action.optString("status")))
                                        + " | "
                                        + localize(localize, "Version")
                                        + " "
                                        + action.optInt("version"),
                                13,
                                false));
                // Acknowledging asks for an optional note, and every other transition asks for
                // evidence or a review note. Both labels write to draftNote.
                addTextField(
                        "acknowledged".equals(draftStatus)
                                ? "Note (optional)"
                                : "Evidence / review note",
                        draftNote,
                        new ValueSetter(this, 7),
                        true);
            }
            case HISTORY -> {
                titleView.setText(localize(localize, "Action history"));
                contentLayout.addView(createTextView(action.optString("title"),
                                16,
                                true));
                // The empty note appears only when historyPage.isFallback is set and the page
                // holds no entries.
                if (historyPage.isFallback && ((ArrayList) historyPage.connectionSpecs).isEmpty()) {
                    contentLayout.addView(createTextView(
                                    localize(
                                            localize,
                                            "No history on this page."),
                                    14,
                                    false));
                }
                // Each entry shows status and version, then actor and time, then assignee and
                // reviewer, then due date. A selectable note follows when present, and a divider
                // closes the entry.
                for (JSONObject saved : (ArrayList<JSONObject>) historyPage.connectionSpecs) {
                    contentLayout.addView(createTextView(
                                    localize(
                                                    localize,
                                                    statusLabel(
                                                            saved.optString("status")))
                                            + " | "
                                            + localize(localize, "Version")
                                            + " "
                                            + saved.optInt("version"),
                                    14,
                                    true));
                    contentLayout.addView(createTextView(
                                    saved.optString("actor_name")
                                            + "\n"
                                            + formatDate(saved.optString("created_at")),
                                    13,
                                    false));
                    contentLayout.addView(createTextView(
                                    localize(localize, "Assignee")
                                            + ": "
                                            + saved.optString("assignee_name")
                                            + "\n"
                                            + localize(localize, "Reviewer")
                                            + ": "
                                            + saved.optString("reviewer_name"),
                                    13,
                                    false));
                    contentLayout.addView(createTextView(
                                    localize(localize, "Due")
                                            + ": "
                                            + formatDate(saved.optString("due_at")),
                                    13,
                                    false));
                    if (!saved.optString("note").isEmpty()) {
                        var note =
                                createTextView(saved.optString("note"), 14, false);
                        note.setTextIsSelectable(true);
                        contentLayout.addView(note);
                    }
                    addDivider();
                }
                // The history pager uses nextModeIndex as the offset and hasMoreModes as the
                // next-page permission.
                if (historyPage.isFallback) {
                    addPager(
                            historyPage.nextModeIndex,
                            ((ArrayList) historyPage.connectionSpecs).size(),
                            historyPage.hasMoreModes,
                            new ValueSetter(this, 12));
                }
            }
        };
        // A rebuilt screen always starts scrolled to the top, whatever the previous screen's
        // position.
        scrollView.scrollTo(0, 0);
    }

    /** Back from another screen, the dialog is drawn again from its current state. */
    public final void resume() {
        if (isAlive() && dialog.isShowing()) render();
    }

    /**
     * Ignored while the dialog is not alive or guard.isActive() is true. TRANSITION, EDIT and
     * HISTORY return to DETAIL without a reload. Leaving DETAIL reloads the page at pageIndex.
     * Back on LIST it only redraws LIST.
     */
    public final void goBack() {
        if (!isAlive() || guard.isActive()) {
            return;
        }
        errorView.setVisibility(View.GONE);
        if (mode == Mode.TRANSITION
                || mode == Mode.EDIT
                || mode == Mode.HISTORY) {
            mode = Mode.DETAIL;
            render();
        } else {
            // The reload flag is read before mode is overwritten, so only a return from DETAIL
            // fetches the list again.
            var refresh = mode == Mode.DETAIL;
            mode = Mode.LIST;
            render();
            if (refresh) {
                loadActions(pageIndex);
            }
        }
    }

    /**
     * Shows the text from errorMessage, translated, in the error view. Nothing is shown once the
     * dialog is no longer alive.
     */
    public final void showError(Exception exception) {
        if (!isAlive()) {
            return;
        }
        var message = errorMessage(exception, matchText);
        errorView.setText(localize(localize, message));
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Disabling walks the content tree and the three bottom and header controls, recording each
     * view's enabled flag. Re-enabling restores those recorded flags instead of enabling
     * everything, so controls that render disabled stay disabled.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        if (loading) {
            disableTree(contentLayout);
            disableTree(backButton);
            disableTree(refreshButton);
            disableTree(primaryButton);
        } else {
            // Restore the enabled state each view had before loading started.
            for (Map.Entry entry : (Set<Map.Entry>) enabledStates.entrySet()) {
                ((View) entry.getKey()).setEnabled((Boolean) entry.getValue());
            }
            // Clearing the map after restoring keeps the next loading cycle from restoring views
            // that are no longer on screen.
            enabledStates.clear();
        }
    }

    /**
     * Records the flag before disabling, then recurses into children. Every descendant is recorded
     * individually and restored to its own earlier state.
     */
    public final void disableTree(View view) {
        enabledStates.put(view, view.isEnabled());
        view.setEnabled(false);
        if (view instanceof ViewGroup group) {
            for (int index = 0; index < group.getChildCount(); index++) {
                disableTree(group.getChildAt(index));
            }
        }
    }

    /**
     * Every label in the dialog comes from here, with 5dp vertical padding. Callers must pass
     * already-translated text, since the value is not run through localize.
     */
    public final TextView createTextView(String value, int size, boolean bold) {
        var view = UiStyles.createLabel(
                        activity, value, size, UiStyles.textColor, bold
                                        ? android.graphics.Typeface.BOLD
                                        : android.graphics.Typeface.NORMAL);
        view.setPadding(0, UiStyles.dp(activity, 5), 0, UiStyles.dp(activity, 5));
        return view;
    }

    /**
     * Only the label is translated. The value is shown as given and is selectable, so names and
     * findings can be copied.
     */
    public final void addInfoRow(String label, String value) {
        contentLayout.addView(createTextView(localize(localize, label),
                        13, true));
        var detail = createTextView(value, 14, false);
        detail.setTextIsSelectable(true);
        contentLayout.addView(detail);
    }

    /**
     * Adds a translated label and an edit field to the content area. Every edit reports its text
     * to consumer through a ConsumerTextWatcher.
     */
    public final void addTextField(
            String label,
            String value,
            Consumer consumer,
            boolean multiline) {
        var labelView = createTextView(localize(localize, label), 13, true);
        var field = new EditText(activity);
        // A generated id lets setLabelFor tie the label to the field for accessibility services.
        field.setId(View.generateViewId());
        labelView.setLabelFor(field.getId());
        field.setTextColor(UiStyles.textColor);
        field.setTextSize(15);
        field.setText(value);
        field.setGravity(Gravity.TOP | Gravity.START);
        // The multi-line input flag is set for every field. Only the line limits differ: 3 to 8
        // lines when multiline, otherwise 1 to 3.
        field.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        field.setMinLines(multiline ? 3 : 1);
        field.setMaxLines(multiline ? 8 : 3);
        field.setContentDescription(localize(localize, label));
        // The watcher is attached after setText, so filling in the starting value does not reach
        // the consumer.
        field.addTextChangedListener(new ConsumerTextWatcher(consumer, 0));
        contentLayout.addView(labelView);
        contentLayout.addView(field,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * ids and labels are parallel lists. The spinner shows labels, and SpinnerSelectListener
     * receives the ids list with the consumer.
     */
    public final void addSpinner(
            String label,
            ArrayList ids,
            ArrayList labels,
            String selected,
            Consumer consumer) {
        var labelView = createTextView(localize(localize, label), 13, true);
        // Dialog mode opens the choices in a separate dialog titled by the prompt set below.
        var field = new Spinner(activity, Spinner.MODE_DIALOG);
        field.setId(View.generateViewId());
        labelView.setLabelFor(field.getId());
        field.setPrompt(localize(localize, label));
        field.setContentDescription(localize(localize, label));
        var adapter = new ThemedArrayAdapter(
                        activity,
                        android.R.layout.simple_spinner_item,
                        labels,
                        0);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        field.setAdapter(adapter);
        // A selected value not found in ids gives indexOf -1, which is raised to 0, the leading
        // entry. Passing false sets the position without animation.
        field.setSelection(Math.max(0, ids.indexOf(selected)), false);
        field.setMinimumHeight(UiStyles.dp(activity, 48));
        field.setOnItemSelectedListener(new SpinnerSelectListener(this, consumer, ids, 0));
        contentLayout.addView(labelView);
        contentLayout.addView(field,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the id and label lists for a member picker, with a leading empty id labelled Choose a
     * participant, then passes them to addSpinner.
     */
    public final void addMemberSpinner(
            String label,
            ArrayList members,
            String selected,
            Consumer consumer) {
        var ids = new ArrayList();
        var labels = new ArrayList();
        ids.add("");
        labels.add(localize(localize, "Choose a participant"));
        for (GroupMember member : (ArrayList<GroupMember>) members) {
            ids.add(member.id);
            var name =
                    member.name.isEmpty()
                            ? localize(localize, "Unnamed member")
                            : member.name;
            // Counts the members matching this one through MatchPredicate. A count above 1
            // triggers the id suffix added below.
            var duplicates =
                    members.stream().filter(new MatchPredicate(member, 0)).count();
            // The three known roles get translatable labels. Any other role string is passed to
            // localize as it is.
            var role =
                    switch (member.role) {
                        case "owner" -> "Owner";
                        case "admin" -> "Admin";
                        case "member" -> "Member";
                        default -> member.role;
                    };
            // Members sharing a label are told apart by the start of their id.
            labels.add(
                    name
                            + " ("
                            + localize(localize, role)
                            + ")"
                            + (duplicates > 1
                                    ? " " + member.id.substring(0, 8)
                                    : ""));
        }
        addSpinner(label, ids, labels, selected, consumer);
    }

    /**
     * The assignee picker lists every entry. The independent reviewer picker lists only members
     * allowed for listState.summary.
     */
    public final void addPickers(
            String assignee,
            String reviewer,
            Consumer assigneeConsumer,
            Consumer reviewerConsumer) {
        var allowed = new ArrayList();
        for (GroupMember member : (ArrayList<GroupMember>) listState.entries) {
            if (member.isAllowedFor(listState.summary)) {
                allowed.add(member);
            }
        }
        addMemberSpinner(
                "Assignee",
                listState.entries,
                assignee,
                assigneeConsumer);
        addMemberSpinner(
                "Independent reviewer",
                allowed,
                reviewer,
                reviewerConsumer);
    }

    /**
     * The button shows Set due date when there is no value, otherwise the formatted date and zone.
     * The TaskRunnable receives the current value and the consumer.
     */
    public final void addDueDatePicker(Instant existing, Consumer consumer) {
        contentLayout.addView(createTextView(localize(localize, "Due date and time"),
                        13, true));
        var button = createButton(
                        existing == null ? "Set due date" : "",
                        new TaskRunnable(4, this, existing, consumer, false));
        // This replaces the text createButton set, so the formatted date is shown as is, not run
        // through localize.
        if (existing != null) {
            button.setText(formatDate(existing.toString()));
        }
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_dw_clock, 0, 0, 0);
        button.setCompoundDrawablePadding(UiStyles.dp(activity, 8));
        contentLayout.addView(button);
    }

    /**
     * Draws previous and next buttons around a range label for the page at offset current. Both
     * buttons pass current to the same consumer through ScrollOffsetTask, with 0 or 1 as the last
     * argument.
     */
    public final void addPager(
            int current,
            int visible,
            boolean nextAllowed,
            Consumer action) {
        var row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        var previous =
                createIconButton(
                        R.drawable.ic_dw_back,
                        new ScrollOffsetTask(action, current, 0),
                        "Previous page");
        // Previous is enabled only when the offset is above zero, so the first page cannot go
        // back.
        previous.setEnabled(current > 0);
        row.addView(previous, new LinearLayout.LayoutParams(
                        UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        // The range is shown 1-based: offset 25 with 10 rows reads "26 - 35", and an empty page
        // reads "0".
        var range =
                createTextView(
                        visible == 0 ? "0" : current + 1 + " - " + (current + visible),
                        13,
                        false);
        range.setGravity(Gravity.CENTER);
        row.addView(range, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        var next =
                createIconButton(
                        R.drawable.ic_dw_forward,
                        new ScrollOffsetTask(action, current, 1),
                        "Next page");
        // Next also needs current + 25 <= 5000. Offset 4975 still allows it (5000), while offset
        // 5000 does not (5025).
        next.setEnabled(nextAllowed && current + 25 <= 5_000);
        row.addView(next, new LinearLayout.LayoutParams(
                        UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        contentLayout.addView(row);
    }

    /**
     * The label is translated here, so callers pass English keys; DETAIL and the due-date picker
     * rely on this. Clicks go through ClickListener2 instead of running the action directly.
     */
    public final Button createButton(String label, Runnable action) {
        var button = new Button(activity);
        button.setText(localize(localize, label));
        button.setTextColor(UiStyles.accentColor);
        button.setAllCaps(false);
        button.setTextSize(14);
        // A 48dp minimum height keeps each button a full touch target.
        button.setMinHeight(UiStyles.dp(activity, 48));
        button.setOnClickListener(new ClickListener2(this, action, 4));
        return button;
    }

    /**
     * The translated label serves as both content description and tooltip. Clicks go through
     * ActionClickListener11 together with the label.
     */
    public final ImageButton createIconButton(
            int drawable, Runnable action, String label) {
        var button =
                UiStyles.createIconButton(
                        activity,
                        drawable,
                        UiStyles.textColor,
                        localize(localize, label),
                        false);
        button.setTooltipText(localize(localize, label));
        button.setOnClickListener(new ActionClickListener11(this, label, action,
                        1));
        return button;
    }

    /**
     * One-pixel-high divider (1dp) with 10dp margins above and below, used between list rows,
     * history entries and detail sections.
     */
    public final void addDivider() {
        var divider = new View(activity);
        divider.setBackgroundColor(UiStyles.dividerColor);
        var params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 1));
        params.setMargins(0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 10));
        contentLayout.addView(divider, params);
    }

    /**
     * Parses through ActionUtils.parseInstant, converts to the device's default zone and formats
     * with a medium date and short time. The zone id is appended in parentheses. Any parse or
     * format failure gives the translated Date unavailable.
     */
    public final String formatDate(String value) {
        try {
            return DateTimeFormatter.ofLocalizedDateTime(
                            FormatStyle.MEDIUM, FormatStyle.SHORT)
                    .format(ActionUtils.parseInstant(value)
                            .atZone(java.time.ZoneId.systemDefault()))
                    + " ("
                    + java.time.ZoneId.systemDefault().getId()
                    + ")";
        } catch (RuntimeException exception) {
            return localize(localize,
                    "Date unavailable");
        }
    }

    /**
     * Maps stored status codes to English labels for localize. Any unknown or empty status reads
     * as Open.
     */
    public static String statusLabel(String status) {
        return switch (status) {
            case "verified" -> "Verified";
            case "acknowledged" -> "Acknowledged";
            case "ready" -> "Ready for review";
            case "reopened" -> "Reopened";
            default -> "Open";
        };
    }

    /**
     * Only IllegalArgumentException and IOException messages are eligible for display; every other
     * exception gets the generic retry text.
     */
    public static String errorMessage(Exception exception, String matchText) {
        // An eligible message still falls back to the generic text when it is null, empty or
        // longer than 500 characters, so a 600-character IOException message is never shown.
        var message =
                exception instanceof IllegalArgumentException
                                || exception instanceof IOException
                        ? exception.getMessage()
                        : null;
        // Messages that echo the sign-in value are never shown.
        if (message == null
                || message.isEmpty()
                || message.length() > 500
                || (matchText != null
                        && !matchText.isEmpty()
                        && message.contains(matchText))) {
            return "Could not load or save this action. Your changes are kept; retry or refresh.";
        }
        return message;
    }

    /**
     * Translates value through the given function. Without a function, or when it throws a
     * RuntimeException or returns null or blank text, the English value itself is returned. A
     * translator returning "  " therefore yields the original key.
     */
    public static String localize(Function localize, String value) {
        String text = null;
        try {
            text = localize == null ? value : (String) localize.apply(value);
        } catch (RuntimeException exception) {
            text = null;
        }
        return text == null || text.trim().isEmpty() ? value : text;
    }
}
