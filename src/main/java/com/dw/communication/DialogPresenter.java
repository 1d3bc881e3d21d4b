/*
 * Presents a modal dialog for browsing and editing work: an inbox of open items, projects with
 * their tasks, recurring form assignments, and their due-time reports. The integer mode selects
 * which screen rebuildView draws into the scrolling content area. Navigation methods set the
 * record fields, pick or create a draft, change mode, and then rebuild. Network calls go through
 * loadAsync onto one background thread, and the dialogGate lock admits one numbered request at a
 * time. Drafts live in per-kind maps keyed by record id, so unsaved edits survive screen changes
 * until destroy clears everything and runs the close callback.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.async.CallTask;
import app.remote.BackendClient;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are single-use: once destroy has run, destroyed stays true and isActive refuses all
 * further work.
 */
public final class DialogPresenter {
    /**
     * Generic text that errorMessage shows in place of any exception message it will not display
     * as is.
     */
    private static final String SERVER_ERROR = "Could not load or save Work. Your draft is kept; retry or refresh.";
    public final MainActivity activity;
    public final String tenant;
    public final StringTranslateFunction translate;
    public final ResponseConsumer sessionConsumer;
    public final ActionTask onClose;
    /**
     * Created once in the constructor. rebuildView only replaces the children of content, so the
     * header, tabs, progress bar and error line persist across screens.
     */
    public final LinearLayout root; public final LinearLayout content; public final ScrollView scroll; public final ProgressBar progress; public final TextView errorView; public final ImageButton backButton; public final TextView titleView; public final ImageButton refreshButton; public final RadioGroup tabGroup; public final AlertDialog dialog;
    /**
     * Shared lock and request state for loadAsync and destroy. ready admits one request, token
     * numbers requests, and cancelled is set on teardown. fetchForm and postRequest also check
     * evaluateSupplierLocked before each network call.
     */
    public final ConditionalGate dialogGate;
    /**
     * A single worker thread, so submitted loads run one after another; destroy stops it with
     * shutdownNow.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(12));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Views disabled by setBusy, compared by identity, each mapped to the enabled state it had
     * before; the map is emptied when busy ends and in destroy.
     */
    public final IdentityHashMap<View, Boolean> disabledViews = new IdentityHashMap<>();
    /**
     * destroy removes this from mainHandler, so no pending post of it runs after teardown.
     */
    public final ProjectSyncTask refreshRunnable = new ProjectSyncTask(this, 23);
    public final ActivityLifecycleHandler lifecycleCallbacks;
    /**
     * The draft maps are keyed by record id, or by "new" for an unsaved record (task keys are
     * prefixed with the project id), so reopening the same record returns the same draft with its
     * edits.
     */
    public final java.util.HashMap<String, ProjectDraft> projectDrafts = new java.util.HashMap<>();
    public final java.util.HashMap<String, Task> taskDrafts = new java.util.HashMap<>();
    public final java.util.HashMap<String, FormSchedule> scheduleDrafts = new java.util.HashMap<>();
    public final java.util.HashMap<String, VersionStatus> responseDrafts = new java.util.HashMap<>();
    public final RequestIdTracker resultCache = new RequestIdTracker(2);
    /**
     * Set once by destroy and never reset.
     */
    public boolean destroyed;
    public String serverUrl;
    public WorkSnapshot workList;
    public NestedScrollHelper project;
    public JSONObject schedule;
    public JSONObject snapshot;
    public RecurringAssignment assignment;
    public OccurrenceCompletion response;
    public JSONObject currentTask;
    public ProjectDraft projectDraft;
    public Task taskDraft;
    public FormSchedule recurringDraft;
    public VersionStatus statusDraft;
    /**
     * Index of the checked list tab as buildWorkList reads it: 0 is the inbox, 1 is projects, and
     * anything else is recurring assignments with reports.
     */
    public int tab;
    /**
     * Screen selector. 1 is the top-level work list, the only mode that shows the tab row and
     * hides the back button.
     */
    public int mode = 1;
    /**
     * True when the open draft's version differs from the loaded record's. Forms then show the
     * conflict notice and disable saving.
     */
    public boolean stale;
    /**
     * Cleared when an inbox entry opens an occurrence. refresh picks the report screen (mode 11)
     * only when this is true and a snapshot is loaded.
     */
    public boolean hasOccurrence;
    /**
     * True only while rebuildView is recreating the content views.
     */
    public boolean rendering;
    public AlertDialog activeDialog;
    /**
     * Future of the latest submitted load, cancelled with interruption in destroy.
     */
    public Future<?> loadTask;
    public JSONObject cachedJson;

    /**
     * Builds the whole view tree once and wires the header buttons, tabs and dialog listeners; the
     * dialog is created here but not shown.
     */
    public DialogPresenter(MainActivity owner, String currentTenant, String url, ConditionalGate supplier, StringTranslateFunction localizer, ResponseConsumer consumer, ActionTask closeCallback) {
        activity = owner; tenant = currentTenant; serverUrl = url; dialogGate = supplier; translate = localizer; sessionConsumer = consumer; onClose = closeCallback;
        root = new LinearLayout(activity); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(UiStyles.dp(activity, 16), UiStyles.dp(activity, 8), UiStyles.dp(activity, 16), UiStyles.dp(activity, 12)); root.setBackgroundColor(UiStyles.surfaceColor);
        LinearLayout header = new LinearLayout(activity); header.setGravity(Gravity.CENTER_VERTICAL);
        backButton = createIconButton(R.drawable.ic_dw_back, new ProjectSyncTask(this, 5), "Back");
        header.addView(backButton, buttonLayoutParams());
        titleView = createTextView(localize(localizer, "Work"), 18, true);
        // Zero width with weight 1 makes the title fill the space between the back button and the
        // refresh and close buttons.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        refreshButton = createIconButton(R.drawable.ic_dw_refresh, new ProjectSyncTask(this, 11), "Refresh");
        header.addView(refreshButton, buttonLayoutParams());
        header.addView(createIconButton(R.drawable.ic_dw_close, new ProjectSyncTask(this, 15), "Close"), buttonLayoutParams());
        root.addView(header);
        tabGroup = new RadioGroup(activity); tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        String[] labels = {"My Work", "Projects", "Recurring"};
        for (int index = 0; index < labels.length; index++) {
            // Each tab carries its position 0, 1 or 2 as its tag. It also gets a generated id
            // because RadioGroup.check selects by view id.
            RadioButton button = new RadioButton(activity); button.setId(View.generateViewId()); button.setTag(index);
            button.setText(localize(localizer, labels[index])); button.setTextColor(UiStyles.textColor); button.setTextSize(13); button.setMinHeight(UiStyles.dp(activity, 48));
            tabGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // The first tab is checked before the change listener is attached further down, so this
        // initial selection reaches no listener.
        tabGroup.check(tabGroup.getChildAt(0).getId()); root.addView(tabGroup);
        // INVISIBLE rather than GONE keeps the 3 dp strip reserved, so showing progress does not
        // shift the content below it.
        progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal); progress.setIndeterminate(true); progress.setVisibility(View.INVISIBLE); progress.setContentDescription(localize(localizer, "Loading")); root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 3)));
        // A polite live region lets accessibility services announce new error text when it
        // appears.
        errorView = createTextView("", 14, false); errorView.setVisibility(View.GONE); errorView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE); root.addView(errorView);
        // Height 0 with weight 1 gives the scroll view all the height left under the header, tabs,
        // progress strip and error line.
        content = new LinearLayout(activity); content.setOrientation(LinearLayout.VERTICAL); scroll = new ScrollView(activity); scroll.addView(content, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tabGroup.setOnCheckedChangeListener(new RadioSelectionListener(this, supplier));
        // Touching outside the dialog does not cancel it.
        dialog = new AlertDialog.Builder(activity).setView(root).create(); dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this, supplier, 2));
        // destroy unregisters this same callbacks object from the application.
        lifecycleCallbacks = new ActivityLifecycleHandler(6, activity, this); dialog.setOnDismissListener(new androidx.fragment.app.c(this, 6)); }

    /**
     * Returns quietly when the presenter is inactive or dialogGate.isActive() is true. Otherwise
     * it loads through loadAsync with two handlers built for the same id.
     */
    public final void loadRecord(String id) {
        if (!isActive() || dialogGate.isActive()) return;
        loadAsync(false, new WorkRequestHandler(this, id, 9), new WorkRequestHandler(this, id, 10)); }

    /**
     * Makes a blocking get call on the forms API. The require check first fails with "Session
     * ended." when the gate's supplier no longer holds, or when this thread was interrupted, as
     * destroy's cancel(true) does to the worker.
     */
    public final JSONObject fetchForm(String id) throws IOException, JSONException {
        WorkValidation.require("Session ended.", dialogGate.evaluateSupplierLocked() && !Thread.currentThread().isInterrupted());
        return ChatUtils.callFormsApi(serverUrl, "get", new JSONObject().put("formId", WorkValidation.toVpsFormId(id)), new ConnectionPool(11)); }

    /**
     * Routes an inbox entry by its kind string. Tasks open their project and task, occurrences
     * open the assignment, and audit actions and approvals go through loadAsync. Any other kind
     * puts an error in the error line.
     */
    public final void openWorkItem(JSONObject item) {
        String kind = item.optString("kind");
        if ("task".equals(kind)) {
            openProjectTask(item.optString("project_id"), item.optString("id"), false);
        } else if ("occurrence".equals(kind)) {
            // refresh offers the report screen only when hasOccurrence is true, so an occurrence
            // opened from the inbox starts with it false.
            hasOccurrence = false;
            openOccurrence(item.optString("id"));
        } else if ("audit_action".equals(kind) || "approval".equals(kind)) {
            loadAsync(false, new JsonRequestTask(this, item, 0), new BackendClient(21, this, item, kind, false));
        } else {
            // errorMessage passes an IllegalArgumentException's message through unchanged, so this
            // text is shown, localized, as written.
            showError(new IllegalArgumentException("This work item type is unavailable in this version."));
        } }

    /**
     * Opens the recurring form for item, or for a new schedule when item is null. The first visit
     * creates the draft, and later visits reuse it. If the kept draft's version differs from
     * item's version the screen is stale: draft version 3 against item version 4 sets stale to
     * true. Any exception, such as a missing id or version, is reported through showError.
     */
    public final void editSchedule(JSONObject item) {
        try {
            schedule = item;
            String key = item == null ? "new" : item.getString("id");
            if (!scheduleDrafts.containsKey(key)) {
                scheduleDrafts.put(key, new FormSchedule(item));
            }
            recurringDraft = scheduleDrafts.get(key);
            stale = item != null && recurringDraft.version != item.getInt("version");
            // Mode 8 is the recurring form; showVersionConflict also checks for mode 8 to show the
            // current schedule.
            mode = 8;
            rebuildView();
        } catch (Exception exception) {
            showError(exception);
        }
    }

    /**
     * Opens the project form for item, or a blank project when item is null, which also clears the
     * loaded project. optString and optInt are used here, so a missing id keys the draft under the
     * empty string and a missing version reads as 0.
     */
    public final void selectProject(JSONObject item) {
        if (item == null) project = null;
        String key = item == null ? "new" : item.optString("id");
        // computeIfAbsent builds a draft only on the first visit for this key; later visits get
        // the earlier draft with its edits.
        projectDraft = projectDrafts.computeIfAbsent(key, current -> new ProjectDraft(item));
        stale = item != null && projectDraft.version != item.optInt("version");
        mode = 3;
        rebuildView();
    }

    /**
     * Needs project to be loaded, because its id prefixes the draft key, for example "p1:t7" or
     * "p1:new". With project null, the NullPointerException is caught and shown, and errorMessage
     * turns it into the generic SERVER_ERROR text.
     */
    public final void editTask(JSONObject task) {
        try {
            currentTask = task;
            String key = ((JSONObject) project.project).getString("id") + ":" + (task == null ? "new" : task.getString("id"));
            if (!taskDrafts.containsKey(key)) {
                taskDrafts.put(key, new Task(task));
            }
            taskDraft = taskDrafts.get(key);
            stale = task != null && taskDraft.version != task.getInt("version");
            mode = 5;
            rebuildView();
        } catch (Exception exception) {
            showError(exception);
        }
    }

    /**
     * Puts a saved task into the loaded project's task list. Every entry with the same id is
     * removed and the new object is appended, so the updated task moves to the end of the list. It
     * then becomes currentTask, stale is cleared, and the task screen (mode 4) is drawn.
     */
    public final void replaceTask(JSONObject task) {
        ((ArrayList<JSONObject>) project.tasks).removeIf(current -> task.optString("id").equals(current.optString("id")));
        ((ArrayList<JSONObject>) project.tasks).add(task);
        currentTask = task;
        stale = false;
        mode = 4;
        rebuildView();
    }

    public final void openProject(String id) {
        loadAsync(false, new WorkRequestHandler(this, id, 5), new WorkRequestHandler(this, id, 6));
    }

    /**
     * forceRefresh goes only to the CallTask; loadAsync itself is always given false here.
     */
    public final void openProjectTask(String projectId, String taskId, boolean forceRefresh) {
        loadAsync(false, new WorkRequestHandler(this, projectId, 2), new CallTask(this, projectId, taskId, forceRefresh, 7));
    }

    public final void openOccurrence(String id) {
        loadAsync(false, new WorkRequestHandler(this, id, 3), new WorkRequestHandler(this, id, 4));
    }

    /**
     * Applies the same session and interruption check as fetchForm, then makes a blocking post of
     * action and parameters to serverUrl. IOException and JSONException propagate to the caller.
     */
    public final JSONObject postRequest(String action, JSONObject parameters) throws IOException, JSONException {
        WorkValidation.require("Session ended.", dialogGate.evaluateSupplierLocked() && !Thread.currentThread().isInterrupted());
        return CommunicatorUtils.postWorkRequest(serverUrl, action, parameters); }

    /**
     * Opens a date picker seeded from initial and hands the rest to DateThenTimePicker, which
     * receives done, the zone and the seed. An invalid zoneId makes ZoneId.of throw. That, or any
     * other exception in this block, shows the time-zone message instead of a picker.
     */
    public final void pickDateTime(String initial, String zoneId, Consumer done, boolean localSchedule) {
        try {
            ZoneId zone = ZoneId.of(zoneId); LocalDateTime selected;
            try {
                // An empty initial, or one that fails to parse, seeds tomorrow at the same hour
                // with minute 0. Seconds are kept, so 14:37:12 becomes 14:00:12 the next day.
                // localSchedule parses initial as a zone-less local date-time; otherwise it is
                // read as an instant and converted into zone.
                selected = initial.isEmpty() ? LocalDateTime.now(zone).plusDays(1).withMinute(0) : localSchedule ? LocalDateTime.parse(initial, WorkValidation.LOCAL_DATE_TIME_FORMAT) : LocalDateTime.ofInstant(WorkValidation.parseWorkDate(initial), zone);
            } catch (RuntimeException ignored) { selected = LocalDateTime.now(zone).plusDays(1).withMinute(0); }
            // DatePickerDialog counts months from 0, so March (3) is passed as 2. The picker is
            // kept in activeDialog so destroy can dismiss it.
            activeDialog = new DatePickerDialog(activity, new DateThenTimePicker(this, zoneId, done, localSchedule, zone, selected), selected.getYear(), selected.getMonthValue() - 1, selected.getDayOfMonth()); activeDialog.show();
        } catch (Exception exception) { showError(new IllegalArgumentException("Choose a valid IANA time zone first.")); }
    }

    /**
     * Shows a checklist of items labelled by labelKey, pre-checking those whose id is in
     * selectedValues. The show listener receives maxSelected, requireSelection, the item list and
     * the shared checked array.
     */
    public final void showMultiChoice(String title, ArrayList<JSONObject> items, String labelKey, ArrayList<String> selectedValues, int maxSelected, boolean requireSelection) {
        String[] labels = new String[items.size()]; boolean[] checked = new boolean[items.size()];
        for (int index = 0; index < items.size(); index++) {
            // A label shared by more than one item gets the first eight id characters appended, so
            // two "Alice" entries become "Alice (1234abcd)" and "Alice (9876fedc)". Such ids need
            // at least eight characters for substring to succeed. The count is rescanned for every
            // item.
            JSONObject item = items.get(index); String label = item.optString(labelKey); boolean duplicated = items.stream().filter(candidate -> label.equals(candidate.optString(labelKey))).count() > 1;
            labels[index] = label + (duplicated ? " (" + item.optString("id").substring(0, 8) + ")" : ""); checked[index] = selectedValues.contains(item.optString("id")); }
        // Both buttons get null listeners here. The same checked array is passed to the
        // MultiChoiceListener and to the show listener.
        activeDialog = new AlertDialog.Builder(activity).setTitle(localize(translate, title)).setMultiChoiceItems(labels, checked, new MultiChoiceListener(checked, 1)).setNegativeButton(localize(translate, "Back"), null).setPositiveButton(localize(translate, "Done"), null).create();
        activeDialog.setOnShowListener(new DialogShowListener6(maxSelected, activeDialog, this, title, selectedValues, items, requireSelection, checked)); activeDialog.show();
    }

    /**
     * Adds a labelled dialog-style spinner. values and labels are parallel lists matched by index,
     * and the consumer is handed to SpinnerSelectListener together with values.
     */
    public final void addSpinner(String label, List<String> values, List<String> labels, String selected, Consumer consumer) {
        TextView text = createTextView(localize(translate, label), 13, true); Spinner spinner = new Spinner(activity, Spinner.MODE_DIALOG); spinner.setId(View.generateViewId()); text.setLabelFor(spinner.getId()); spinner.setContentDescription(localize(translate, label)); spinner.setPrompt(localize(translate, label));
        // A selected value not found in values gives indexOf -1, which Math.max turns into
        // position 0. Forms that must keep such a value append it to both lists first. The false
        // argument skips the selection animation.
        ArrayAdapter<String> adapter = new ThemedArrayAdapter(activity, android.R.layout.simple_spinner_item, labels, 1); adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner.setAdapter(adapter); spinner.setSelection(Math.max(0, values.indexOf(selected)), false); spinner.setMinimumHeight(UiStyles.dp(activity, 48));
        spinner.setOnItemSelectedListener(new SpinnerSelectListener(this, consumer, values, 3)); content.addView(text); content.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); }

    /**
     * Starts one background request. Under the gate lock, a request is admitted only when none is
     * marked ready and the supplier still holds, and it takes the next token. A refused call
     * returns with nothing shown. An admitted one hides the error line, disables the controls and
     * submits task, token, forceRefresh and callback to ioExecutor inside a DeferredTask2.
     */
    public final void loadAsync(boolean forceRefresh, JsonOperation task, JsonCallback2 callback) {
        if (!isActive()) return;
        // Only one request at a time; each request gets a new generation number.
        long token;
        synchronized (dialogGate) {
            if (!dialogGate.ready && dialogGate.evaluateSupplierLocked()) {
                // ready stays true after this method returns, so further calls are refused until
                // it is cleared again; destroy is one place that clears it.
                dialogGate.ready = true;
                // For example, token 4 becomes 5 and 5 goes to this request. destroy raises the
                // token again, so a value captured earlier no longer equals the gate's.
                token = dialogGate.token + 1L;
                dialogGate.token = token;
            } else {
                token = -1L;
            }
        }
        if (token < 0L) return; errorView.setVisibility(View.GONE); setBusy(true);
        // The Future is kept so destroy can cancel and interrupt it.
        loadTask = ioExecutor.submit(new DeferredTask2(this, task, token, forceRefresh, callback, 3)); }

    /**
     * Drops the stale flag and any error, then moves mode by the ModeMapper ordinal of the current
     * mode. One ordinal dismisses the dialog and destroys the presenter. The others map to mode 2,
     * 4, 7, 9 or 11, falling back to 2 or 1 when the needed record is null, with 1 as the default.
     * The screen is redrawn from current data, and only mode 1 triggers a new list load.
     */
    public final void refresh() {
        if (!isActive() || dialogGate.isActive()) return; errorView.setVisibility(View.GONE); stale = false;
        switch (app.mapping.ModeMapper.ordinal(mode)) { case 0 -> { dialog.dismiss(); destroy(); return; }
            case 2 -> mode = project == null ? 1 : 2; case 3 -> mode = 2;
            case 4, 5 -> mode = currentTask == null ? 2 : 4; case 7 -> mode = schedule == null ? 1 : 7;
            case 8 -> mode = hasOccurrence && snapshot != null ? 11 : 1; case 9 -> mode = 9; default -> mode = 1; }
        rebuildView(); if (mode == 1) reload(false); }

    /**
     * Loads the work list. forceRefresh is handed to ResultHandler, while loadAsync is given
     * false.
     */
    public final void reload(boolean forceRefresh) {
        loadAsync(false, new ProjectSyncResponseHandler(this, 0), new ResultHandler(4, this, forceRefresh)); }

    /**
     * Redraws the screen for the current mode. The title is chosen from mode itself, and the
     * builder from ModeMapper's ordinal of mode. A builder that throws leaves the views added so
     * far plus an error line, and scrolling returns to the top either way.
     */
    public final void rebuildView() {
        if (!isActive()) {
            return;
        }
        rendering = true;
        content.removeAllViews();
        // Tabs appear only on the work list (mode 1). The back button stays INVISIBLE there rather
        // than GONE, so the title keeps its position.
        tabGroup.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        backButton.setVisibility(mode == 1 ? View.INVISIBLE : View.VISIBLE);
        // Modes without their own case, such as 7, 8 and 9, all get the title Recurring
        // assignment.
        String title = switch (mode) { case 1 -> "Work"; case 2 -> "Project"; case 3 -> "Edit project"; case 4 -> "Task"; case 5 -> "Edit task"; case 6 -> "Update task"; case 10 -> "Complete assignment"; case 11 -> "Report"; default -> "Recurring assignment"; };
        titleView.setText(localize(translate, title));
        try {
            switch (app.mapping.ModeMapper.ordinal(mode)) {
                case 0 -> buildWorkList();
                case 1 -> buildProjectView();
                case 2 -> buildProjectForm();
                case 3 -> buildTaskView();
                case 4 -> buildTaskForm();
                case 5 -> buildStatusForm();
                case 6 -> buildScheduleView();
                case 7 -> buildRecurringForm();
                case 8 -> buildAssignmentView();
                case 9 -> buildCompletionView();
                case 10 -> buildReportView();
                default -> { }
            }
        } catch (Exception exception) {
            showError(exception);
        }
        // Builder exceptions are caught above, so rendering always returns to false here.
        rendering = false;
        scroll.scrollTo(0, 0);
    }

    /**
     * Shows the progress strip and disables content, tabs, back and refresh while a request runs;
     * the close button is not included. When busy ends, each recorded view and its saved state are
     * passed to ViewEnabler, and the record is emptied.
     */
    public final void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        if (busy) { disableView(content); disableView(tabGroup); disableView(backButton); disableView(refreshButton); }
        else { disabledViews.forEach(new ViewEnabler(1)); disabledViews.clear(); } }
    /**
     * Records the view's current enabled state before disabling it, then recurses, so each nested
     * input inside content is disabled individually.
     */
    public final void disableView(View view) { disabledViews.put(view, view.isEnabled()); view.setEnabled(false); if (view instanceof ViewGroup group) for (int index = 0; index < group.getChildCount(); index++) disableView(group.getChildAt(index)); }

    /**
     * Acts only when stale. With equal versions, just the refresh-required message appears. When
     * the versions differ, it adds the current version number, the server's current values for the
     * open form (mode 3 project, mode 5 task, mode 8 schedule), and a button that runs apply
     * through ScheduledTask.
     */
    public final void showVersionConflict(int currentVersion, int draftVersion, Runnable apply) {
        if (stale) {
            showEmptyMessage(currentVersion == draftVersion ? "This record changed. Refresh required." : "This record has a newer version. Your draft is kept.");
            if (currentVersion != draftVersion) {
                addDetail("Current version", Integer.toString(currentVersion));
                if (mode == 3 && project != null) {
                    addDetail("Current objective", ((JSONObject) project.project).optString("name") + "\n" + ((JSONObject) project.project).optString("objective"));
                }
                if (mode == 5 && currentTask != null) {
                    addDetail("Current task", currentTask.optString("title") + "\n" + currentTask.optString("assignee_name") + "\n" + formatDue(currentTask));
                }
                if (mode == 8 && schedule != null) {
                    addDetail("Current schedule", schedule.optString("name") + "\n" + schedule.optString("start_local") + "\n" + schedule.optString("time_zone"));
                }
                content.addView(createButton("Use current version with my changes", new ScheduledTask(this, apply, 16)));
            }
        }
    }

    /**
     * Draws the loaded list for the checked tab and draws nothing until workList is set. An empty
     * section shows a message but still draws its header button.
     */
    public final void buildWorkList() {
        WorkSnapshot loaded = workList;
        if (loaded == null) {
            return;
        }
        // truncated marks a list cut to a display limit; the note appears above whichever tab is
        // shown.
        if (loaded.truncated) {
            content.addView(createTextView(localize(translate, "Some records are outside this list's display limit."), 13, false));
        }
        if (tab == 0) {
            if (loaded.inboxItems.isEmpty()) {
                showEmptyMessage("No open work");
            }
            for (JSONObject task : (ArrayList<JSONObject>) loaded.inboxItems) {
                // The row subtitle reads kind / status / due, with each part localized.
                addRow(task.optString("title"), localize(translate, kindLabel(task.optString("kind"))) + " / " + localize(translate, statusLabel(task.optString("status"))) + " / " + formatDue(task), new DispatchTask2(this, task, 0));
            }
        } else if (tab == 1) {
            content.addView(createButton("New project", new ProjectSyncTask(this, 0)));
            if (loaded.projects.isEmpty()) {
                showEmptyMessage("No projects");
            }
            for (JSONObject item : (ArrayList<JSONObject>) loaded.projects) {
                addRow(item.optString("name"), localize(translate, statusLabel(item.optString("status"))) + " / " + item.optInt("done_count") + " / " + item.optInt("task_count") + " " + localize(translate, "tasks done"), new DispatchTask2(this, item, 1));
            }
        } else {
            // New schedules are offered only when some form can be managed.
            boolean canSchedule = ((ArrayList<JSONObject>) loaded.forms).stream().anyMatch(form -> form != null && Boolean.TRUE.equals(form.opt("canManage")));
            // canManage must be a JSON boolean true; a string "true" or a missing key does not
            // count.
            if (canSchedule) {
                content.addView(createButton("New recurring assignment", new ProjectSyncTask(this, 1)));
            }
            if (loaded.schedules.isEmpty()) {
                showEmptyMessage("No recurring assignments");
            }
            for (JSONObject item : (ArrayList<JSONObject>) loaded.schedules) {
                addRow(item.optString("name"), localize(translate, item.optBoolean("enabled") ? frequencyLabel(item.optString("frequency")) : "Paused") + " / " + formatDate(item.optString("next_at")), new DispatchTask2(this, item, 2));
            }
            // Reports share the third tab and are listed under their own heading after the
            // schedules.
            addDivider();
            content.addView(createTextView(localize(translate, "Reports"), 16, true));
            if (loaded.reports.isEmpty()) {
                showEmptyMessage("No reports");
            }
            for (JSONObject item : (ArrayList<JSONObject>) loaded.reports) {
                addRow(item.optString("name"), formatDate(item.optString("window_at")), new DispatchTask2(this, item, 3));
            }
        }
    }

    /**
     * A new project compares version 0 against the draft's version. Saving is allowed when the
     * form is not stale and either the draft has no id yet or the loaded project grants canManage.
     */
    public final void buildProjectForm() {
        if (projectDraft == null) {
            return;
        }
        showVersionConflict(project == null ? 0 : ((JSONObject) project.project).optInt("version"), projectDraft.version, new ProjectSyncTask(this, 3));
        addTextField("Project name", projectDraft.name, false, false, new OwnerFieldSetter(this, 0));
        addTextField("Objective", projectDraft.objective, true, false, new OwnerFieldSetter(this, 1));
        addSpinner("Status", Arrays.asList("active", "closed"), Arrays.asList(localize(translate, "Active"), localize(translate, "Closed")), projectDraft.status, new OwnerFieldSetter(this, 2));
        Button button = createButton("Save project", new ProjectSyncTask(this, 4));
        // && binds tighter than ||, so a new draft (empty id) can be saved even with no project
        // loaded.
        button.setEnabled(!stale && (projectDraft.id.isEmpty() || project != null && project.canManage));
        content.addView(button);
    }

    /**
     * Needs both the draft and the work list, since the form and member choices come from
     * workList.
     */
    public final void buildRecurringForm() throws JSONException {
        if (recurringDraft == null || workList == null) {
            return;
        }
        showVersionConflict(schedule == null ? 0 : schedule.getInt("version"), recurringDraft.version, new ProjectSyncTask(this, 17));
        addTextField("Assignment name", recurringDraft.name, false, false, new OwnerFieldSetter(this, 9));
        ArrayList<String> formIds = new ArrayList<>();
        ArrayList<String> formLabels = new ArrayList<>();
        // The empty first value pairs with the Choose a form placeholder, so a draft without a
        // form selects it.
        formIds.add("");
        formLabels.add(localize(translate, "Choose a form"));
        for (JSONObject form : (ArrayList<JSONObject>) workList.forms) {
            // Offers only forms that WorkValidation.canAccessForm accepts for this schedule, using
            // their converted ids as spinner values.
            if (WorkValidation.canAccessForm(workList, schedule, form)) {
                formIds.add(WorkValidation.toVpsFormId(form.getString("id")));
                formLabels.add(formLabel(form));
            }
        }
        // A draft form id that is not offered is appended as Unavailable form, so the spinner
        // keeps it instead of falling back to the placeholder at position 0.
        if (!recurringDraft.formId.isEmpty() && !formIds.contains(recurringDraft.formId)) {
            formIds.add(recurringDraft.formId);
            formLabels.add(localize(translate, "Unavailable form"));
        }
        addSpinner("Form", formIds, formLabels, recurringDraft.formId, new OwnerFieldSetter(this, 10));
        content.addView(createButton("Choose assignees", new ProjectSyncTask(this, 18)));
        ArrayList<String> names = new ArrayList<>();
        // Assignee ids not found in workList.members are listed as Unavailable member.
        for (String id : (ArrayList<String>) recurringDraft.assigneeList) {
            JSONObject member = WorkValidation.findById(workList.members, id);
            names.add(member == null ? "Unavailable member" : member.optString("name"));
        }
        content.addView(createTextView(names.isEmpty() ? localize(translate, "No assignees selected") : TextUtils.join(", ", names), 14, false));
        addSpinner("Repeat", Arrays.asList("daily", "weekdays", "weekly", "monthly"), Arrays.asList(localize(translate, "Daily"), localize(translate, "Weekdays"), localize(translate, "Weekly"), localize(translate, "Monthly")), recurringDraft.frequency, new OwnerFieldSetter(this, 11));
        content.addView(createTextView(localize(translate, "Time zone"), 13, true));
        AutoCompleteTextView zoneInput = new AutoCompleteTextView(activity);
        zoneInput.setTextColor(UiStyles.textColor);
        zoneInput.setTextSize(15);
        // With saved-state restore off, only the draft supplies this field's text when the views
        // are recreated.
        zoneInput.setSaveEnabled(false);
        // Every zone id known to java.time is sorted and offered as a suggestion, and typing one
        // character opens the list.
        ArrayList<String> zones = new ArrayList<>(ZoneId.getAvailableZoneIds());
        java.util.Collections.sort(zones);
        zoneInput.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, zones));
        zoneInput.setThreshold(1);
        zoneInput.setText(recurringDraft.timeZone);
        zoneInput.setContentDescription(localize(translate, "Time zone"));
        // Each text change is sent to the draft's time-zone setter through InputWatcher.
        zoneInput.addTextChangedListener(new InputWatcher(this, new OwnerFieldSetter(this, 12), 3));
        content.addView(zoneInput);
        // The button text shows the chosen local start, or the prompt when none is set.
        content.addView(createButton(recurringDraft.startLocal.isEmpty() ? "Choose first date and time" : recurringDraft.startLocal, new ProjectSyncTask(this, 19)));
        // The completion window is kept as text in the draft; the number flag only switches the
        // keyboard to digits.
        addTextField("Completion window (hours)", recurringDraft.dueHours, false, true, new OwnerFieldSetter(this, 13));
        addCheckBox("Enabled", recurringDraft.enabled, new OwnerFieldSetter(this, 14));
        addCheckBox("Automatic report", recurringDraft.automaticReport, new OwnerFieldSetter(this, 15));
        Button save = createButton("Save recurring assignment", new ProjectSyncTask(this, 20));
        // Editing an existing schedule also needs WorkValidation.hasManageAccess on the loaded
        // schedule; a new one (empty id) only needs to be not stale.
        save.setEnabled(!stale && (recurringDraft.id.isEmpty() || WorkValidation.hasManageAccess(schedule)));
        content.addView(save);
    }

    /**
     * Needs the draft and the loaded project, whose members and tasks fill the assignee and
     * dependency choices.
     */
    public final void buildTaskForm() throws JSONException {
        if (taskDraft == null || project == null) {
            return;
        }
        showVersionConflict(currentTask == null ? 0 : currentTask.getInt("version"), taskDraft.version, new ProjectSyncTask(this, 8));
        addTextField("Task title", taskDraft.title, false, false, new OwnerFieldSetter(this, 3));
        ArrayList<JSONObject> members = (ArrayList<JSONObject>) project.members;
        String assigneeId = taskDraft.assigneeId;
        ArrayList<String> memberIds = new ArrayList<>();
        ArrayList<String> memberLabels = new ArrayList<>();
        memberIds.add("");
        memberLabels.add(localize(translate, "Choose a member"));
        for (JSONObject member : members) {
            memberIds.add(member.optString("id"));
            String name = member.optString("name");
            // Uses the same disambiguation as showMultiChoice: a duplicate name gets eight id
            // characters appended, so those ids need at least that length.
            boolean duplicated = members.stream().filter(candidate -> name.equals(candidate.optString("name"))).count() > 1;
            memberLabels.add(name + (duplicated ? " (" + member.optString("id").substring(0, 8) + ")" : ""));
        }
        // An assignee no longer among the project members is kept as an extra Unavailable member
        // entry, so the spinner does not reset it.
        if (!assigneeId.isEmpty() && !memberIds.contains(assigneeId)) {
            memberIds.add(assigneeId);
            memberLabels.add(localize(translate, "Unavailable member"));
        }
        addSpinner("Assignee", memberIds, memberLabels, assigneeId, new OwnerFieldSetter(this, 4));
        Button deadline = createButton(taskDraft.dueAt.isEmpty() ? "Choose deadline" : formatDate(taskDraft.dueAt), new ProjectSyncTask(this, 9));
        content.addView(deadline);
        // The clear-deadline button appears only while a deadline is set.
        if (!taskDraft.dueAt.isEmpty()) {
            content.addView(createIconButton(R.drawable.ic_dw_close, new ProjectSyncTask(this, 10), "Clear deadline"), buttonLayoutParams());
        }
        addCheckBox("Milestone", taskDraft.milestone, new OwnerFieldSetter(this, 5));
        ArrayList<JSONObject> available = new ArrayList<>();
        for (JSONObject item : (ArrayList<JSONObject>) project.tasks) {
            // A task is never offered as its own dependency. getString throws for any listed task
            // without an id, which ends the build through rebuildView's catch.
            if (!item.getString("id").equals(taskDraft.id)) {
                available.add(item);
            }
        }
        content.addView(createButton("Choose dependencies", new ScheduledTask(this, available, 15)));
        // Dependency ids missing from the task list show as Unavailable dependency instead of
        // being dropped.
        for (String id : taskDraft.dependencyIds) {
            JSONObject dependency = WorkValidation.findById((ArrayList<JSONObject>) project.tasks, id);
            content.addView(createTextView(dependency == null ? localize(translate, "Unavailable dependency") : dependency.optString("title"), 14, false));
        }
        Button save = createButton("Save task", new ProjectSyncTask(this, 12));
        // Saving needs the project's canManage flag, for new tasks as well.
        save.setEnabled(!stale && project.canManage);
        content.addView(save);
    }

    /**
     * title, status, milestone and dependency_ids are read with get methods, so a task missing any
     * of them stops the build with an error. assignee_name, due_at and note are optional.
     */
    public final void buildTaskView() throws JSONException {
        if (currentTask == null) {
            return;
        }
        content.addView(createTextView(currentTask.getString("title"), 17, true));
        addDetail("Status", localize(translate, statusLabel(currentTask.getString("status"))));
        addDetail("Assignee", currentTask.optString("assignee_name"));
        addDetail("Due", formatDue(currentTask));
        if (currentTask.getBoolean("milestone")) {
            addDetail("Type", localize(translate, "Milestone"));
        }
        if (!currentTask.optString("note").isEmpty()) {
            addDetail("Note", currentTask.getString("note"));
        }
        JSONArray dependencies = currentTask.getJSONArray("dependency_ids");
        // The Dependencies heading appears only when at least one id is listed; each unknown id
        // still gets a message line.
        if (dependencies.length() > 0) {
            content.addView(createTextView(localize(translate, "Dependencies"), 14, true));
        }
        for (int index = 0; index < dependencies.length(); index++) {
            JSONObject dependency = WorkValidation.findById((ArrayList<JSONObject>) project.tasks, dependencies.getString(index));
            if (dependency != null) {
                addRow(dependency.optString("title"), localize(translate, statusLabel(dependency.optString("status"))), new DispatchTask2(this, dependency, 6));
            } else {
                showEmptyMessage("Unavailable dependency");
            }
        }
        // Status updates are offered when WorkValidation.isAssigneeOrManager accepts, and editing
        // only when the project grants canManage.
        if (WorkValidation.isAssigneeOrManager(project, currentTask)) {
            content.addView(createButton("Update status", new ProjectSyncTask(this, 6)));
        }
        if (project.canManage) {
            content.addView(createButton("Edit task", new ProjectSyncTask(this, 7)));
        }
    }

    /**
     * Needs currentTask and statusDraft. The spinner offers WorkValidation.taskStatuses with their
     * labels, and saving is allowed only when not stale and the user is assignee or manager.
     */
    public final void buildStatusForm() throws JSONException {
        if (currentTask == null || statusDraft == null) {
            return;
        }
        content.addView(createTextView(currentTask.getString("title"), 16, true));
        addDetail("Current status", localize(translate, statusLabel(currentTask.getString("status"))));
        showVersionConflict(currentTask.getInt("version"), statusDraft.version, new ProjectSyncTask(this, 13));
        ArrayList<String> statusLabels = new ArrayList<>();
        for (String status : (List<String>) WorkValidation.taskStatuses) {
            statusLabels.add(localize(translate, statusLabel(status)));
        }
        addSpinner("Status", WorkValidation.taskStatuses, statusLabels, statusDraft.status, new OwnerFieldSetter(this, 7));
        addTextField("Note", statusDraft.note, true, false, new OwnerFieldSetter(this, 8));
        Button save = createButton("Save status", new ProjectSyncTask(this, 14));
        save.setEnabled(!stale && WorkValidation.isAssigneeOrManager(project, currentTask));
        content.addView(save);
    }

    public final void buildProjectView() throws JSONException {
        if (project == null) {
            return;
        }
        JSONObject loaded = (JSONObject) project.project;
        content.addView(createTextView(loaded.getString("name"), 17, true));
        addDetail("Status", localize(translate, statusLabel(loaded.getString("status"))));
        if (!loaded.optString("objective").isEmpty()) {
            addDetail("Objective", loaded.getString("objective"));
        }
        if (project.canManage) {
            content.addView(createButton("Edit project", new DispatchTask2(this, loaded, 4)));
            Button task = createButton("New task", new ProjectSyncTask(this, 2));
            // New tasks are allowed while the project holds fewer than 100; at 100 the button is
            // shown but disabled.
            task.setEnabled(((ArrayList<JSONObject>) project.tasks).size() < 100);
            content.addView(task);
        }
        addDivider();
        if (((ArrayList<JSONObject>) project.tasks).isEmpty()) {
            showEmptyMessage("No tasks");
        }
        for (JSONObject item : (ArrayList<JSONObject>) project.tasks) {
            addRow(item.optString("title"), (item.optBoolean("milestone") ? localize(translate, "Milestone") + " / " : "") + item.optString("assignee_name") + " / " + localize(translate, statusLabel(item.optString("status"))) + " / " + formatDue(item), new DispatchTask2(this, item, 5));
        }
    }

    /**
     * Needs the schedule and the work list, because members, forms and reports are looked up in
     * workList. Required schedule keys are read with get methods, so a missing one stops the build
     * with an error.
     */
    public final void buildScheduleView() throws JSONException {
        if (schedule == null || workList == null) {
            return;
        }
        content.addView(createTextView(schedule.getString("name"), 17, true));
        addDetail("Status", localize(translate, schedule.getBoolean("enabled") ? "Enabled" : "Paused"));
        addDetail("Repeat", localize(translate, frequencyLabel(schedule.getString("frequency"))));
        addDetail("Local start", schedule.getString("start_local"));
        addDetail("Time zone", schedule.getString("time_zone"));
        addDetail("Next assignment", formatDate(schedule.optString("next_at")));
        addDetail("Completion window", schedule.getInt("due_hours") + " " + localize(translate, "hours"));
        addDetail("Automatic report", localize(translate, schedule.getBoolean("automatic_report") ? "On" : "Off"));
        JSONArray assigneeIds = schedule.getJSONArray("assignee_ids");
        ArrayList<String> assigneeNames = new ArrayList<>();
        for (int index = 0; index < assigneeIds.length(); index++) {
            JSONObject member = WorkValidation.findById(workList.members, assigneeIds.getString(index));
            assigneeNames.add(member == null ? "Unavailable member" : member.optString("name"));
        }
        addDetail("Assignees", TextUtils.join(", ", assigneeNames));
        // The stored form id is converted with toVpsFormId; the lookup below drops the first four
        // characters and matches the rest against ids in workList.forms.
        String formId = WorkValidation.toVpsFormId(schedule.getString("form_id"));
        content.addView(createButton("Open form", new DeferredActionRunnable2(this, formId, 0)));
        JSONObject form = WorkValidation.findById(workList.forms, formId.substring(4));
        if (form != null) {
            addDetail("Form", formLabel(form));
        }
        if (WorkValidation.hasManageAccess(schedule)) {
            content.addView(createButton("Edit recurring assignment", new ProjectSyncTask(this, 16)));
        }
        addDivider();
        content.addView(createTextView(localize(translate, "Reports"), 16, true));
        // found records whether any report's schedule_id matches this schedule, so No reports
        // appears only when none matched.
        boolean found = false;
        for (JSONObject report : (ArrayList<JSONObject>) workList.reports) {
            if (schedule.getString("id").equals(report.optString("schedule_id"))) {
                found = true;
                addRow(report.optString("name"), formatDate(report.optString("window_at")), new DispatchTask2(this, report, 7));
            }
        }
        if (!found) {
            showEmptyMessage("No reports");
        }
    }

    /**
     * Response ID is shown only when response_id is present, not JSON null and not empty. Complete
     * assignment is offered only while assignment.isOpenForAssignee() holds.
     */
    public final void buildAssignmentView() throws JSONException {
        if (assignment == null) {
            return;
        }
        JSONObject occurrence = assignment.occurrence;
        addDetail("Assignee", occurrence.optString("assignee_name"));
        addDetail("Status", localize(translate, statusLabel(occurrence.getString("status"))));
        addDetail("Opened", formatDate(occurrence.getString("opened_at")));
        addDetail("Due", formatDate(occurrence.getString("due_at")));
        if (!occurrence.isNull("response_id") && !occurrence.optString("response_id").isEmpty()) {
            addDetail("Response ID", occurrence.getString("response_id"));
        }
        content.addView(createButton("Open form", new ProjectSyncTask(this, 21)));
        if (assignment.isOpenForAssignee()) {
            content.addView(createButton("Complete assignment", new DispatchTask2(this, occurrence, 8)));
        }
    }

    /**
     * Shows the loaded response beside the assignment and offers to link them. The instants are
     * compared, so a submission at 10:05 UTC against a due time of 10:00 UTC adds the late note.
     * The button is disabled while stale.
     */
    public final void buildCompletionView() throws JSONException {
        if (response == null || assignment == null) {
            return;
        }
        addDetail("Assignment ID", assignment.occurrence.getString("id"));
        addDetail("Opened", formatDate(assignment.occurrence.getString("opened_at")));
        addDetail("Saved response", (String) response.responseId);
        addDetail("Submitted", formatDate((String) response.submittedAt));
        addDetail("Respondent", ((JSONObject) response.payload).optString("respondentName"));
        addDetail("Assignment due", formatDate(assignment.occurrence.getString("due_at")));
        if (WorkValidation.parseWorkDate((String) response.submittedAt).isAfter(WorkValidation.parseWorkDate(assignment.occurrence.getString("due_at")))) {
            addDetail("Timing", localize(translate, "Submitted after due time"));
        }
        if (stale) {
            showEmptyMessage("Assignment changed. Refresh before completing.");
        }
        Button complete = createButton("Link response and complete", new ProjectSyncTask(this, 22));
        complete.setEnabled(!stale);
        content.addView(complete);
    }

    /**
     * Renders a stored report snapshot. The summary counts are read through getIntInRange with
     * bounds 0 and 1000000, and each row links to its occurrence by occurrence_id.
     */
    public final void buildReportView() throws JSONException {
        if (snapshot == null) {
            return;
        }
        content.addView(createTextView(snapshot.getString("name"), 17, true));
        content.addView(createTextView(localize(translate, "Due-time snapshot"), 13, true));
        addDetail("Window", formatDate(snapshot.optString("window_at")));
        addDetail("Generated", formatDate(snapshot.optString("created_at")));
        JSONObject summary = snapshot.getJSONObject("summary");
        addDetail("Assigned", Integer.toString(WorkValidation.getIntInRange(summary, "assigned", 0, 1000000)));
        addDetail("Completed", Integer.toString(WorkValidation.getIntInRange(summary, "completed", 0, 1000000)));
        addDetail("Missing", Integer.toString(WorkValidation.getIntInRange(summary, "missing", 0, 1000000)));
        JSONArray rows = summary.getJSONArray("rows");
        for (int index = 0; index < rows.length(); index++) {
            JSONObject row = rows.getJSONObject(index);
            String occurrenceId = row.getString("occurrence_id");
            // A JSON null response_id shows No response at snapshot. Otherwise the id and
            // completed_at are shown, and completed_at must then be present.
            addRow(row.getString("assignee_name"), localize(translate, statusLabel(row.getString("status"))) + " / " + (row.isNull("response_id") ? localize(translate, "No response at snapshot") : row.getString("response_id") + " / " + formatDate(row.getString("completed_at"))), new DeferredActionRunnable2(this, occurrenceId, 1));
        }
    }

    public final void showEmptyMessage(String message) { content.addView(createTextView(localize(translate, message), 14, false)); }
    /**
     * Every label gets 4 dp of top and bottom padding; sp is the text size.
     */
    public final TextView createTextView(String text, int sp, boolean bold) { TextView view = UiStyles.createLabel(activity, text, sp, UiStyles.textColor, bold ? Typeface.BOLD : Typeface.NORMAL); view.setPadding(0, UiStyles.dp(activity, 4), 0, UiStyles.dp(activity, 4)); return view; }
    /**
     * Values are selectable so ids and dates can be copied; only the label is localized.
     */
    public final void addDetail(String label, String value) { content.addView(createTextView(localize(translate, label), 13, true)); TextView view = createTextView(value, 14, false); view.setTextIsSelectable(true); content.addView(view); }
    /**
     * The text is localized here, so callers pass the English key; clicks go through
     * GuardedClickListener2.
     */
    public final Button createButton(String text, Runnable action) { Button button = new Button(activity); button.setText(localize(translate, text)); button.setTextColor(UiStyles.accentColor); button.setAllCaps(false); button.setTextSize(14); button.setMinHeight(UiStyles.dp(activity, 48)); button.setOnClickListener(new GuardedClickListener2(this, action, 1)); return button; }
    /**
     * label serves as content description and tooltip, and is also handed to the click listener.
     */
    public final ImageButton createIconButton(int icon, Runnable action, String label) { ImageButton button = UiStyles.createIconButton(activity, icon, UiStyles.textColor, localize(translate, label), false); button.setTooltipText(localize(translate, label)); button.setOnClickListener(new ActionClickListener11(this, label, action, 6)); return button; }
    public final LinearLayout.LayoutParams buttonLayoutParams() { return new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)); }
    public final void addDivider() { View line = new View(activity); line.setBackgroundColor(UiStyles.dividerColor); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 1)); params.setMargins(0, UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 8)); content.addView(line, params); }
    /**
     * Each row is at least 68 dp tall, focusable for keyboard and accessibility navigation, and
     * followed by its own divider.
     */
    public final void addRow(String title, String subtitle, Runnable action) { LinearLayout row = new LinearLayout(activity); row.setOrientation(LinearLayout.VERTICAL); row.setPadding(UiStyles.dp(activity, 4), UiStyles.dp(activity, 5), UiStyles.dp(activity, 4), UiStyles.dp(activity, 5)); row.setMinimumHeight(UiStyles.dp(activity, 68)); TextView titleView = createTextView(title, 15, true); TextView detailView = createTextView(subtitle, 13, false); row.addView(titleView); row.addView(detailView); row.setFocusable(true); row.setBackground(UiStyles.createRippleBackground(activity, UiStyles.surfaceColor, 4)); row.setOnClickListener(new GuardedClickListener2(this, action, 0)); content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); addDivider(); }
    /**
     * number selects the digit keyboard and ignores multiline. Otherwise multiline fields show 3
     * to 8 lines and single-line ones up to 3. Saved-state restore is off, so the text comes from
     * initial.
     */
    public final void addTextField(String label, String initial, boolean multiline, boolean number, Consumer consumer) { TextView caption = createTextView(localize(translate, label), 13, true); EditText input = new EditText(activity); input.setId(View.generateViewId()); caption.setLabelFor(input.getId()); input.setTextColor(UiStyles.textColor); input.setTextSize(15); input.setSaveEnabled(false); input.setText(initial); input.setInputType(number ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0)); input.setMinLines(multiline ? 3 : 1); input.setMaxLines(multiline ? 8 : 3); input.setContentDescription(localize(translate, label)); input.addTextChangedListener(new InputWatcher(this, consumer, 3)); content.addView(caption); content.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); }
    /**
     * checked is applied before the listener is attached, so setting it triggers no change
     * callback.
     */
    public final void addCheckBox(String label, boolean checked, Consumer consumer) { CheckBox box = new CheckBox(activity); box.setText(localize(translate, label)); box.setTextColor(UiStyles.textColor); box.setMinHeight(UiStyles.dp(activity, 48)); box.setChecked(checked); box.setOnCheckedChangeListener(new CheckedChangeListener2(consumer, 4)); content.addView(box); }
    /**
     * Gives an empty string until the work list is loaded.
     */
    public final String getListNote() { return workList == null ? "" : workList.title; }

    /**
     * Does nothing once inactive. Otherwise it shows the filtered, localized message in the error
     * line, which loadAsync and refresh hide again.
     */
    public final void showError(Exception exception) {
        if (!isActive()) {
            return;
        }
        String message = errorMessage(exception, serverUrl);
        errorView.setText(localize(translate, message));
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Checking has side effects. When the gate's supplier fails or the activity is finishing or
     * destroyed, the dialog is dismissed and destroy runs before false is returned. After that,
     * the destroyed flag answers at once.
     */
    public final boolean isActive() {
        if (destroyed) {
            return false;
        }
        if (dialogGate.evaluateSupplierLocked() && !activity.isFinishing() && !activity.isDestroyed()) {
            return true;
        }
        dialog.dismiss();
        destroy();
        return false;
    }

    /**
     * Tears down once. destroyed is set before every other step, including the close callback at
     * the end, so any later or nested call returns immediately.
     */
    public final void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Invalidate any request still in flight.
        synchronized (dialogGate) {
            dialogGate.cancelled = true;
            dialogGate.ready = false;
            dialogGate.token += 1L;
        }
        // Pending posts of refreshRunnable are removed, so it cannot run against the cleared
        // fields below.
        mainHandler.removeCallbacks(refreshRunnable);
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        if (loadTask != null) {
            // cancel(true) interrupts a running load; fetchForm and postRequest check the
            // interrupt flag before their network call.
            loadTask.cancel(true);
        }
        // shutdownNow drops queued tasks and interrupts the worker; the executor accepts no new
        // work afterwards.
        ioExecutor.shutdownNow();
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Each draft is passed to its StateResetConsumer before the maps are emptied.
        projectDrafts.values().forEach(new StateResetConsumer(1));
        taskDrafts.values().forEach(new StateResetConsumer(2));
        scheduleDrafts.values().forEach(new StateResetConsumer(3));
        responseDrafts.values().forEach(new StateResetConsumer(4));
        projectDrafts.clear();
        taskDrafts.clear();
        scheduleDrafts.clear();
        responseDrafts.clear();
        resultCache.clear();
        content.removeAllViews();
        errorView.setText("");
        disabledViews.clear();
        serverUrl = "";
        workList = null;
        project = null;
        currentTask = null;
        schedule = null;
        snapshot = null;
        assignment = null;
        response = null;
        projectDraft = null;
        taskDraft = null;
        recurringDraft = null;
        statusDraft = null;
        // The close callback runs last, after all state has been cleared.
        onClose.run();
    }

    /**
     * Checks a write response. Its id must pass normalizeUuid and equal expectedId, unless
     * expectedId is empty. Its version must lie between 1 and 100000 and be at least
     * previousVersion + 1. With previousVersion 3, a response version of 3 fails and 4 passes.
     */
    public static void validateWorkResponse(JSONObject response, String expectedId, int previousVersion) throws JSONException {
        WorkValidation.normalizeUuid(response.getString("id"));
        WorkValidation.require("Unexpected work response. Refresh before continuing.", (expectedId.isEmpty() || expectedId.equals(response.getString("id"))) && WorkValidation.getIntInRange(response, "version", 1, 100000) >= previousVersion + 1);
    }

    /**
     * Only IllegalArgumentException and IOException messages may be shown. Null, empty, longer
     * than 500 characters, or containing the server url all become SERVER_ERROR, as does any other
     * exception type, such as NullPointerException or JSONException.
     */
    public static String errorMessage(Exception exception, String url) {
        String message = exception instanceof IllegalArgumentException || exception instanceof IOException ? exception.getMessage() : null;
        if (message == null || message.isEmpty() || message.length() > 500 || url != null && !url.isEmpty() && message.contains(url)) return SERVER_ERROR;
        return message;
    }

    /**
     * JSONObject.isNull is true for both a JSON null and a missing due_at, so either reads as No
     * deadline.
     */
    public final String formatDue(JSONObject task) { return task.isNull("due_at") ? localize(translate, "No deadline") : formatDate(task.optString("due_at")); }
    /**
     * Formats the parsed instant in the device's default zone with a medium date and short time.
     * Any parse failure, including the empty string optString returns for a missing key, gives
     * Date unavailable.
     */
    public final String formatDate(String value) { try { return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).format(WorkValidation.parseWorkDate(value).atZone(ZoneId.systemDefault())); } catch (RuntimeException ignored) { return localize(translate, "Date unavailable"); } }
    public final String formLabel(JSONObject form) { return form.optString("title") + " / " + localize(translate, "poll".equals(form.optString("kind")) ? "Poll" : "Form") + (form.optBoolean("closed") ? " / " + localize(translate, "Closed") : ""); }
    /**
     * Unknown kinds come back unchanged and are still passed through localize by the caller.
     */
    private static String kindLabel(String kind) { return switch (kind) { case "approval" -> "Approval"; case "occurrence" -> "Recurring assignment"; case "audit_action" -> "Audit action"; case "task" -> "Task"; default -> kind; }; }
    /**
     * Any other value, weekly included, is labelled Weekly.
     */
    private static String frequencyLabel(String value) { return switch (value) { case "daily" -> "Daily"; case "weekdays" -> "Weekdays"; case "monthly" -> "Monthly"; default -> "Weekly"; }; }
    /**
     * Statuses not listed read as Open.
     */
    public static String statusLabel(String value) { return switch (value) { case "active" -> "Active"; case "blocked" -> "Blocked"; case "done" -> "Done"; case "in_progress" -> "In progress"; case "pending" -> "Pending"; case "acknowledged" -> "Acknowledged"; case "closed" -> "Closed"; case "todo" -> "To do"; case "reopened" -> "Reopened"; case "ready" -> "Ready for review"; default -> "Open"; }; }
    /**
     * A null function returns value unchanged. A throwing function, or a null or empty
     * translation, also falls back to value.
     */
    public static String localize(Function translate, String value) { String translated = null; try { translated = translate == null ? value : (String) translate.apply(value); } catch (RuntimeException ignored) {} return translated == null || translated.isEmpty() ? value : translated; }
}
