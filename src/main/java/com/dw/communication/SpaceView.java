/*
 * Builds and drives a dialog that browses a workspace of forms, quizzes and workflows and drills
 * into one item. The constructor assembles a fixed header, a tab row, a progress bar, a message
 * line and a scrolling body. Every screen change clears the body, refills it through the add*
 * helpers, then calls updateControls to set enabled states from the loading, stale and formState
 * fields. An empty currentId means list mode with kind tabs (showWorkspace), while a non-empty one
 * means detail mode with four tabs drawn by renderDetail from formState and resultsJson. All loads
 * pass through load, which marks the view busy, takes a fresh requestId and hands a loader and
 * completion pair to the single worker thread; destroy is the teardown, and ensureActive calls it
 * when the session or activity is gone.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.bridge.TaskRunner;
import app.mapping.ModeMapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog surface that lists forms, quizzes and workflows and shows one form's
 * overview, participation, results and settings. Loading runs on a single
 * background executor.
 */
public final class SpaceView {
    /**
     * Kind values compared against kind in showWorkspace and rebuildTabs; the list tabs also use
     * the literal "all", which has no constant and falls through to the "Work tools" title.
     */
    private static final String TAB_FORM = "form", TAB_QUIZ = "quiz",
            TAB_WORKFLOW = "workflow";

    public final MainActivity activity;
    public final NestedScrollHelper context;
    /**
     * One thread, so queued loads execute one at a time in submission order; destroy calls
     * shutdownNow, and load refuses to submit once closed is set, so nothing is handed to the
     * executor after shutdown.
     */
    public final ExecutorService worker =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(3));
    /**
     * Main-thread handler; destroy removes lifecycleCallbacks from it so any pending post of that
     * runnable is dropped at teardown.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final RequestIdProvider textHelper = new RequestIdProvider();
    public final SessionStillActiveCondition alive;
    public final AlertDialog dialog;
    public final ApprovalLayout root;
    public final ImageButton backButton, refreshButton, createButton;
    public final TextView titleView, messageView;
    public final LinearLayout tabRow, bodyLayout;
    public final ProgressBar progressBar;
    /**
     * kind filters the list view and picks its title; currentId is empty in list mode and holds
     * the normalized id of the open item in detail mode, which is what reload and rebuildTabs
     * branch on.
     */
    public String kind, currentId = "";
    public final TaskRunner lifecycleCallbacks;
    public final ActivityLifecycleHandler lifecycleListener;
    /**
     * Set only by destroy and never cleared, so a destroyed instance stays inert; volatile so a
     * write on one thread is visible to others.
     */
    public volatile boolean closed;
    /**
     * Incremented by every load and by destroy; each RequestTask receives the value current at its
     * submission, so a later load or teardown leaves earlier tasks holding an outdated id.
     */
    public volatile int requestId;
    /**
     * tab holds a ModeMapper mode value, not an index; renderDetail and rebuildTabs convert it
     * with ModeMapper.ordinal. defaultMode is the mode reload passes to showWorkspace.
     */
    public int defaultMode, tab = 1;
    /**
     * loading blocks new loads and disables input; paused also blocks load; stale keeps the save
     * button disabled until reload clears it; dirty makes confirmDiscard ask first; submitting is
     * set when publishForm starts.
     */
    public boolean paused, loading, stale, dirty, pending, submitting;
    /**
     * destroy and 401/403 errors null both payloads; reloadResults and the navigation methods also
     * clear resultsJson so the Results tab shows its loading text.
     */
    public JSONObject settingsJson, resultsJson;
    /**
     * Null in list mode and whenever no item state is held; renderDetail draws only the tabs while
     * it is null, and updateControls skips all Settings rules.
     */
    public FormSettings formState;

    /**
     * Builds the view tree top to bottom in display order and creates the dialog without showing
     * it. destroy later undoes the executor, the handler callback and the lifecycle listener
     * created here.
     */
    public SpaceView(MainActivity activity, String kind,
                     SessionStillActiveCondition alive, NestedScrollHelper context) {
        this.activity = activity;
        this.kind = kind;
        this.alive = alive;
        this.context = context;
        root = new ApprovalLayout(this, activity, 2);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UiStyles.surfaceColor);
        root.setTag("form-space");
        // Header row: back, a weighted title that takes the remaining width, then create and
        // refresh.
        final LinearLayout top = new LinearLayout(activity);
        top.setPadding(UiStyles.dp(activity, 12), UiStyles.dp(activity, 6),
                UiStyles.dp(activity, 12), UiStyles.dp(activity, 4));
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = addIconButton(R.drawable.ic_dw_back, new FormActionTask(this, 17), "Back");
        top.addView(backButton);
        // Placeholder title until showWorkspace or renderDetail replaces it; at most two lines
        // with an end ellipsis, so a long form title cannot grow the header indefinitely.
        titleView = createText("Forms and quizzes", 18 , true);
        titleView.setTag("space:title");
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        top.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        createButton = addIconButton(R.drawable.ic_dw_add, new FormActionTask(this, 18), "Create");
        top.addView(createButton);
        refreshButton = addIconButton(R.drawable.ic_dw_refresh, new FormActionTask(this, 19), "Refresh");
        top.addView(refreshButton);
        root.addView(top, new LinearLayout.LayoutParams(-1, -2));

        tabRow = new LinearLayout(activity);
        // A horizontal scroller lets a tab row wider than the screen be swiped; clipToPadding
        // false lets tabs draw into the side padding while scrolling.
        final HorizontalScrollView tabs = new HorizontalScrollView(activity);
        tabs.setHorizontalScrollBarEnabled(false);
        tabs.setTag("space:tabs");
        tabs.setPadding(UiStyles.dp(activity, 12), 0, UiStyles.dp(activity, 12), 0);
        tabs.setClipToPadding(false);
        tabs.setSmoothScrollingEnabled(false);
        tabs.addView(tabRow);
        root.addView(tabs, new LinearLayout.LayoutParams(-1, -2));
        // Horizontal indeterminate bar 3dp tall; updateControls switches it between VISIBLE and
        // INVISIBLE, so its space stays reserved and the layout does not jump when loading
        // toggles.
        progressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setContentDescription(translate("Loading"));
        root.addView(progressBar, new LinearLayout.LayoutParams(-1,
                UiStyles.dp(activity, 3)));
        // Starts empty, so updateControls hides it with GONE; the polite live region lets
        // accessibility services announce text that showError puts here.
        messageView = createText("", 13 , false);
        messageView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        messageView.setPadding(UiStyles.dp(activity, 12), UiStyles.dp(activity, 8),
                UiStyles.dp(activity, 12), UiStyles.dp(activity, 8));
        root.addView(messageView);
        bodyLayout = new LinearLayout(activity);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setTag("space:body");
        bodyLayout.setPadding(UiStyles.dp(activity, 16), 0,
                UiStyles.dp(activity, 16), UiStyles.dp(activity, 12));
        // Height 0 with weight 1 gives the scroller all space left below the fixed rows;
        // fillViewport stretches the body to at least that height.
        final ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(true);
        scroll.addView(bodyLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        dialog = new AlertDialog.Builder(activity).create();
        // Outside touches do not cancel the dialog; dismissal and the back key are handled by
        // DismissHandler4 and DialogBackKeyListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DismissHandler4(this, 1));
        dialog.setOnKeyListener(new DialogBackKeyListener(this));
        // Both are undone by destroy: the runnable is removed from mainHandler and the listener is
        // unregistered from the application.
        lifecycleCallbacks = new TaskRunner(this, 11);
        lifecycleListener = new ActivityLifecycleHandler(
                5, activity, this);
    }

    /**
     * Returns the value part of the checked button's tag, built by addRadioGroup as tag + ":" +
     * value: a checked "space:audience:company" yields "company". With nothing checked,
     * getCheckedRadioButtonId gives -1, findViewById returns null, and requireCondition receives
     * false along with the user-facing message. Only the text after the last colon is returned.
     */
    public static String selectedTagValue(RadioGroup group) {
        final View checked =
                group.findViewById(group.getCheckedRadioButtonId());
        CommunicatorUtils.requireCondition("Choose an option before saving.", checked != null);
        final String tag = checked.getTag().toString();
        return tag.substring(tag.lastIndexOf(':') + 1);
    }

    /**
     * Recurses depth first so every descendant ends with the same enabled flag; callers adjust
     * individual views afterwards.
     */
    public static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Appends a percent sign without scaling, so the value must already be in percent: 66.666
     * becomes "66.67%" and 75 becomes "75%", using the default locale's separators.
     */
    public static String formatPercent(double value) {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value) + "%";
    }

    /**
     * Must run after any change to loading, stale, formState or the body. Everything is first
     * switched by the loading flag alone, then specific Settings widgets are narrowed again, so
     * the later checks override the blanket enable.
     */
    public final void updateControls() {
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        // GONE rather than INVISIBLE so an empty message takes no space.
        messageView.setVisibility(messageView.length() == 0 ? View.GONE : View.VISIBLE);
        refreshButton.setEnabled(!loading);
        createButton.setEnabled(!loading);
        backButton.setEnabled(!loading);
        setEnabledDeep(tabRow, !loading);
        setEnabledDeep(bodyLayout, !loading);
        final View save = bodyLayout.findViewWithTag("space:save");
        // The save button stays off while loading and after a conflicting save has marked the view
        // stale.
        if (save != null) save.setEnabled(!loading && !stale);
        if (formState != null) {
            // Each audience radio button, found by the tag addRadioGroup gave it, is enabled only
            // if the form state allows that audience.
            for (final String audience : new String[]{"group", "public", "company"}) {
                final View choice =
                        bodyLayout.findViewWithTag("space:audience:" + audience);
                if (choice != null) {
                    choice.setEnabled(!loading && formState.isAudienceAllowed(audience));
                }
            }
            final View passPercent = bodyLayout.findViewWithTag("space:pass-percent");
            if (passPercent != null) {
                // The pass mark field is editable only before the first response.
                passPercent.setEnabled(!loading && formState.submissionCount == 0);
            }
            final RadioGroup companies =
                    (RadioGroup) bodyLayout.findViewWithTag("space:company");
            final RadioGroup audienceGroup =
                    (RadioGroup) bodyLayout.findViewWithTag("space:audience");
            // Both groups exist only on the managed Settings tab with more than one company.
            // Company choice is enabled while the selected audience is company and either no
            // responses exist or the saved audience is not company yet: with 5 responses and a
            // saved company audience, the list stays locked.
            if (companies != null && audienceGroup != null) {
                final boolean company = !loading
                        && "company".equals(selectedTagValue(audienceGroup))
                        && (formState.submissionCount == 0
                        || !"company".equals(formState.audience));
                setEnabledDeep(companies, company);
            }
        }
    }

    /**
     * Picks one translated message for the message line. A 400 whose text is one of five known
     * server messages is shown as given; otherwise a conflict error gets the refresh advice;
     * anything else starts from the generic connection message, replaced for status 401, 403, 409
     * or 429. For example, a status 429 that isConflictError does not match shows "Please retry
     * shortly.".
     */
    public final void showError(Exception exception, boolean mutation) {
        final boolean statusError = exception instanceof StatusIOException;
        String message;
        if (statusError
                && ((StatusIOException) exception).code == 400
                && Arrays.asList(
                "Collected responses cannot be shared with a wider audience. Create a new form.",
                "Workflows must stay private to a group or company.",
                "The pass mark is locked after the first response.",
                "Choose a private group or company before using workflows.",
                "Workspace changed. Reload before saving.")
                .contains(exception.getMessage())) {
            message = exception.getMessage();
        } else if (CommunicatorUtils.isConflictError(exception)) {
            message = "Settings changed. Refresh before saving again.";
        } else {
            message = "The workspace could not be loaded. Retry when you are connected.";
            if (statusError) {
                final int code = ((StatusIOException) exception).code;
                if (code == 401) {
                    message = "Sign in again to continue.";
                } else if (code == 403) {
                    message = "You no longer have access to this workspace.";
                } else if (code == 409) {
                    message = "Settings changed. Refresh before saving again.";
                } else if (code == 429) {
                    message = "Please retry shortly.";
                }
            }
        }
        messageView.setText(translate(message));
        messageView.setVisibility(View.VISIBLE);
        // 401 and 403 wipe the body and all cached payloads, so nothing from the lost session
        // stays on screen; the message line survives because it sits outside the body.
        if (statusError) {
            if (((StatusIOException) exception).code == 401
                    || ((StatusIOException) exception).code == 403) {
                bodyLayout.removeAllViews();
                formState = null;
                resultsJson = null;
                settingsJson = null;
            }
            // Only mutations become stale, and only when the exception is a StatusIOException; a
            // stale view keeps save disabled until reload.
            if (mutation && CommunicatorUtils.isConflictError(exception)) {
                stale = true;
            }
        }
    }

    /**
     * Every label goes through translate here, so callers of addText and addHeader pass
     * untranslated English text.
     */
    public final TextView createText(String text, int sp, boolean primary) {
        return UiStyles.createLabel(activity, translate(text), sp,
                primary ? UiStyles.textColor : UiStyles.mutedTextColor,
                primary ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Appends to the body and returns the switch so the caller can tag it and attach a listener;
     * the 48dp minimum height gives a standard touch target.
     */
    public final Switch addSwitch(String label, boolean checked) {
        final Switch toggle = new Switch(activity);
        toggle.setText(translate(label));
        toggle.setTextSize(14);
        toggle.setTextColor(UiStyles.textColor);
        toggle.setMinHeight(UiStyles.dp(activity, 48));
        toggle.setPadding(0, UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 8));
        // Set before any listener exists, since callers attach theirs afterwards, so the initial
        // state triggers no change handler.
        toggle.setChecked(checked);
        bodyLayout.addView(toggle, new LinearLayout.LayoutParams(-1, -2));
        return toggle;
    }

    /**
     * Localisation goes through the activity held in context.tasks, which is cast to MainActivity.
     */
    public final String translate(String value) {
        return ((MainActivity) context.tasks).localize(value);
    }

    public final void addLabeledLine(String key, String value) {
        // The key is translated here and the combined line passes through createText's translate
        // again; values that need translating are translated by the caller.
        addText(translate(key) + ": " + value);
    }

    /**
     * Anything other than "live" or "after_close", including "organizer", an empty string or null,
     * falls to the organizer-only label.
     */
    public final String resultsModeLabel(String mode) {
        return translate("live".equals(mode) ? "Live results"
                : "after_close".equals(mode) ? "Results after closing"
                : "Organizer only");
    }

    /**
     * Tab tags come from the untranslated label lowered with Locale.ROOT, e.g.
     * "space:tab:results", so they are the same in every language and unaffected by
     * locale-specific casing. Only the selected tab gets a SelectionScrollListener on its layout
     * changes.
     */
    public final void addTab(Runnable action, String label, boolean selected) {
        final Button button = JsonUtils.createTabButton(activity, translate(label));
        button.setSelected(selected);
        button.setTag("space:tab:" + label.toLowerCase(Locale.ROOT));
        button.setTextColor(selected ? UiStyles.accentColor : UiStyles.textColor);
        button.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        button.setOnClickListener(new ConditionalRunClickListener(this, action, 1));
        tabRow.addView(button);
        if (selected) {
            button.addOnLayoutChangeListener(new SelectionScrollListener(this));
        }
    }

    /**
     * Gate for user actions and loads. A closed view simply refuses; a view whose session or
     * activity is gone dismisses the dialog and tears down, after which closed makes later calls
     * return at the first check.
     */
    public final boolean ensureActive() {
        if (closed) return false;
        if (!isAlive()) {
            dialog.dismiss();
            destroy();
            return false;
        }
        return true;
    }

    /**
     * All must hold: not destroyed, session condition still true, and the activity neither
     * destroyed nor finishing.
     */
    public final boolean isAlive() {
        return !closed && alive.getAsBoolean()
                && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Any value other than "company" or "public", including null, maps to the group label.
     */
    public final String audienceLabel(String audience) {
        return translate("company".equals(audience) ? "Company members"
                : "public".equals(audience) ? "All signed-in Eagle users"
                : "Group members");
    }

    /**
     * Full-width text button appended to the body, with its click wrapped in
     * ConditionalRunClickListener; it is returned so callers such as the Settings tab can tag it.
     */
    public final Button addActionButton(int icon, Runnable action, String label) {
        final Button button = UiStyles.createTextButton(activity,
                translate(label), icon, UiStyles.accentColor, 48);
        button.setOnClickListener(new ConditionalRunClickListener(this, action, 2));
        bodyLayout.addView(button, new LinearLayout.LayoutParams(-1, -2));
        return button;
    }

    /**
     * Ignored while inactive or loading. With no unsaved edits the action runs at once; otherwise
     * a confirmation dialog runs it only on Discard, and Keep editing just closes the prompt.
     * bindDialogLifecycle ties that prompt to the activity.
     */
    public final void confirmDiscard(Runnable action) {
        if (!ensureActive() || loading) return;
        if (!dirty) {
            action.run();
            return;
        }
        ChatUtils.bindDialogLifecycle(activity,
                new AlertDialog.Builder(activity)
                        .setTitle(translate("Discard unsaved settings?"))
                        .setNegativeButton(translate("Keep editing"), null)
                        .setPositiveButton(translate("Discard"), new ApplyCallback(this, action, 6))
                        .show(), new BooleanSupplierAdapter(this, 0), new RouteConfigTask(0));
    }

    /**
     * Needs a non-null formState, whose viewerConsent sets the starting state. The in-progress
     * flag is passed as a one-element array that the handler can change in place; the local
     * variable only supplies the initial false.
     */
    public final void addConsentSwitch() {
        final Switch showName = addSwitch("Show my name in rankings", formState.viewerConsent);
        showName.setTag("space:ranking-consent");
        addText("Your name is hidden unless you opt in. Email addresses are never shown in rankings.");
        boolean callInProgress = false;
        showName.setOnCheckedChangeListener(new CheckedChangeHandler2(this, new boolean[]{callInProgress},
                showName, 0));
    }

    /**
     * Dismisses and destroys before navigating, so this view is closed even when the session check
     * below fails and nothing opens. Managers open the link directly; others have the host switch
     * sections first and then open the form there.
     */
    public final void openTarget(String target) {
        if (!ensureActive()) return;
        dialog.dismiss();
        destroy();
        final NestedScrollHelper owner = context;
        final MainActivity host = (MainActivity) owner.tasks;
        if (((SessionStillActiveCondition) owner.project).getAsBoolean()) {
            if (owner.canManage) {
                host.openFormLink(target);
                return;
            }
            host.selectSection(7);
            MainActivity.openFormIn(host, target);
        }
    }

    /** Releases all background work and detaches transient state. */
    public final void destroy() {
        if (closed) return;
        closed = true;
        requestId++;
        worker.shutdownNow();
        mainHandler.removeCallbacks(lifecycleCallbacks);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleListener);
        bodyLayout.removeAllViews();
        settingsJson = null;
        formState = null;
        resultsJson = null;
    }

    /**
     * 1dp full-width line in the divider color, appended to the body.
     */
    public final void addDivider() {
        final View divider = new View(activity);
        divider.setBackgroundColor(UiStyles.dividerColor);
        bodyLayout.addView(divider, new LinearLayout.LayoutParams(-1, UiStyles.dp(activity, 1)));
    }

    /**
     * Starts a background load unless the view is inactive, already loading or paused; a request
     * made while one runs is dropped, not queued. The message is cleared and updateControls runs
     * before submission so the UI is disabled before the task can finish. The task receives the
     * new requestId, both callbacks and keepVisible.
     */
    public final void load(JsonLoader summaryLoader,
                           JsonHandler completion, boolean keepVisible) {
        if (!ensureActive() || loading || paused) return;
        loading = true;
        final int id = ++requestId;
        messageView.setText("");
        updateControls();
        worker.execute(new RequestTask(this, id, summaryLoader, completion, keepVisible));
    }

    /**
     * Bold 14sp section header with extra space above it, appended to the body.
     */
    public final void addHeader(String text) {
        final TextView header = createText(text, 14 , true);
        header.setPadding(0, UiStyles.dp(activity, 14), 0, UiStyles.dp(activity, 8));
        bodyLayout.addView(header);
    }

    /**
     * Creates a 48dp square icon button but does not attach it; the constructor adds these to the
     * header and addPager to its row.
     */
    public final ImageButton addIconButton(int iconRes, Runnable action, String label) {
        final ImageButton button = JsonUtils.createIconButton(activity, iconRes,
                translate(label), false);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        button.setOnClickListener(new ConditionalRunClickListener(this, action, 0));
        return button;
    }

    /**
     * Switches to list mode: clearing currentId before rebuildTabs makes it build the kind tabs.
     * The title follows kind, and any other value, such as "all", gives "Work tools". The same
     * mode goes to both the loader and the completion.
     */
    public final void showWorkspace(int mode) {
        formState = null;
        currentId = "";
        resultsJson = null;
        bodyLayout.removeAllViews();
        rebuildTabs();
        titleView.setText(translate(TAB_WORKFLOW.equals(kind) ? "Workflows"
                : TAB_QUIZ.equals(kind) ? "Quizzes"
                : TAB_FORM.equals(kind) ? "Forms" : "Work tools"));
        load(new SpacePageLoader(this, mode, 0),
                new SpacePageLoader(this, mode, 1), false);
    }

    /**
     * Does nothing unless the open form allows results. Clearing resultsJson and rendering first
     * puts "Loading results..." on the Results tab while the load runs; expectedTab is passed to
     * both callbacks.
     */
    public final void reloadResults(int expectedTab) {
        if (formState == null || !formState.canViewResults) return;
        resultsJson = null;
        renderDetail();
        load(new SpacePageLoader(this, expectedTab, 2),
                new SpacePageLoader(this, expectedTab, 3), false);
    }

    /**
     * Switches to detail mode for one item. currentId gets the normalized link, so rebuildTabs
     * builds the four detail tabs, while the raw value goes to both callbacks; the body is left
     * empty here because formState is null.
     */
    public final void showGroup(String value) {
        currentId = CommunicatorUtils.normalizeFormLink(value);
        resultsJson = null;
        formState = null;
        bodyLayout.removeAllViews();
        rebuildTabs();
        load(new SpaceStateCallback(this, value),
                new SpaceStateCallback(this, value), false);
    }

    public final void addText(String text) {
        final TextView body = createText(text, 14 , false);
        body.setPadding(0, UiStyles.dp(activity, 4), 0, UiStyles.dp(activity, 8));
        bodyLayout.addView(body);
    }

    /**
     * Runs only for company-audience forms. It marks submitting, then opens the approvals dialog
     * with the session token only while the session condition holds, and the completion is wrapped
     * in a ConditionalSupplier with that same condition.
     */
    public final void publishForm(boolean replaceExisting) {
        if (!formState.usesCompanyAudience()) return;
        submitting = true;
        final JSONObject form = formState.form;
        final BooleanSupplierAdapter onDone = new BooleanSupplierAdapter(this, 1);
        final Session session = (Session) context.scrollView;
        final MainActivity host = (MainActivity) context.tasks;
        final SessionStillActiveCondition condition =
                (SessionStillActiveCondition) context.project;
        if (condition.getAsBoolean()) {
            ApprovalDialog.openApprovals(host, form, session.sessionToken,
                    new ConditionalSupplier(condition, onDone, 1),
                    new StringTranslateFunction(host), replaceExisting);
        }
    }

    /**
     * values and labels are read by the same index, so labels needs at least as many entries as
     * values. Each button gets a generated id because RadioGroup.check works by id, and a tag +
     * ":" + value tag that selectedTagValue and updateControls rely on. If selected matches no
     * value, nothing is checked.
     */
    public final RadioGroup addRadioGroup(String[] values, String[] labels,
                                          String selected, String tag) {
        final RadioGroup group = new RadioGroup(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setTag(tag);
        for (int i = 0; i < values.length; i++) {
            final RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            button.setTag(tag + ":" + values[i]);
            button.setText(translate(labels[i]));
            button.setTextSize(14);
            button.setTextColor(UiStyles.textColor);
            button.setMinHeight(UiStyles.dp(activity, 48));
            group.addView(button, new RadioGroup.LayoutParams(-1, -2));
            if (values[i].equals(selected)) group.check(button.getId());
        }
        // Attached after the initial check, so building the group does not fire the listener.
        group.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        bodyLayout.addView(group, new LinearLayout.LayoutParams(-1, -2));
        return group;
    }

    /**
     * Builds one row of page icons. Previous appears when offset is above 0; next only when the
     * server reports more and the current page has items. With offset 20, 10 rows and hasMore true
     * both appear; at offset 0 only next can. Each runnable receives loadPage together with the
     * offset, and next also gets the page size.
     */
    public final void addPager(int offset, int page, boolean hasMore,
                               IntConsumer loadPage) {
        final LinearLayout row = new LinearLayout(activity);
        if (offset > 0) row.addView(addIconButton(R.drawable.ic_dw_back,
                new DelayedTask(loadPage, offset, 3), "Previous page"));
        if (hasMore && page > 0) row.addView(addIconButton(R.drawable.ic_dw_chevron,
                new MultiTaskRunnable(loadPage, offset, page, 0), "Next page"));
        bodyLayout.addView(row);
    }

    public final void addRankings(JSONArray rankings) {
        // An empty array shows a placeholder line; null entries are skipped.
        if (rankings.length() == 0) {
            addText("No ranked participants yet.");
            return;
        }
        for (int i = 0; i < rankings.length(); i++) {
            final JSONObject item = rankings.optJSONObject(i);
            if (item == null) continue;
            final String rawName = item.optString("name", "").trim();
            // Blank names and names containing '@' show as "Participant", so an email address
            // stored as a name is never displayed.
            final String safeName = rawName.isEmpty() || rawName.contains("@")
                    ? "Participant" : rawName;
            // A missing or non-positive rank shows "-".
            final String rank = item.optInt("rank") > 0
                    ? Integer.toString(item.optInt("rank")) : "-";
            final TextView name = createText(rank + ". " + safeName
                    + (item.optBoolean("mine")
                    ? " (" + translate("You") + ")" : ""), 14 , true);
            name.setPadding(0, UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 4));
            bodyLayout.addView(name);
            final double score = item.optDouble("score");
            final NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
            final String scoreText = numberFormat.format(score);
            final double maxScore = item.optDouble("maxScore");
            final NumberFormat numberFormat2 = NumberFormat.getNumberInstance();
            numberFormat2.setMaximumFractionDigits(2);
            addText(scoreText + " / "
                    + numberFormat2.format(maxScore) + "  "
                    + formatPercent(item.optDouble("percentage")));
            addDivider();
        }
    }

    /** Refreshes the current view without changing its identity or tab. */
    public final void reload() {
        // Clears stale and dirty because the view is rebuilt from fresh data; list mode reloads
        // with defaultMode, detail mode reloads the same id.
        stale = false;
        dirty = false;
        if (currentId.isEmpty()) showWorkspace(defaultMode);
        else showGroup(currentId);
    }

    /**
     * Redraws the body for the current tab from formState and resultsJson. Clearing, scrolling to
     * the top and rebuilding tabs happen even with no form, in which case it returns before
     * updateControls. Each branch only appends through the add* helpers, and the final
     * updateControls sets enabled states on the new widgets.
     */
    public final void renderDetail() {
        final LinearLayout body = bodyLayout;
        body.removeAllViews();
        ((ScrollView) body.getParent()).scrollTo(0, 0);
        rebuildTabs();
        if (formState == null) return;

        titleView.setText(formState.title);
        // ordinal maps the mode to 0 Overview, 1 Participate, 2 Results, 3 Settings, the same
        // mapping rebuildTabs uses for labels.
        switch (ModeMapper.ordinal(tab)) {
            case 0: // Overview
                // quiz is checked first, so a scored quiz is headed Quiz and a scored non-quiz
                // Audit.
                addHeader(formState.quiz ? "Quiz"
                        : formState.scored ? "Audit" : "Form");
                final String description = formState.form.optString("description");
                if (!description.isEmpty()) addText(description);
                if (formState.hasWorkflow && formState.usesCompanyAudience()) {
                    addActionButton(R.drawable.ic_dw_check, new FormActionTask(this, 11),
                            "Open workflow");
                }
                addLabeledLine("Status", translate(formState.closed ? "Closed" : "Open"));
                addLabeledLine("Audience", audienceLabel(formState.audience));
                if (!formState.companyName.isEmpty()) {
                    addLabeledLine("Company", formState.companyName);
                }
                // A negative count is left out rather than shown.
                if (formState.submissionCount >= 0) {
                    addLabeledLine("Responses", Integer.toString(formState.submissionCount));
                }
                addLabeledLine("Results", resultsModeLabel(formState.resultsMode));
                // Closed forms offer viewing the viewer's response; open ones offer taking the
                // quiz or filling the form.
                addActionButton(R.drawable.ic_dw_edit,
                        new FormActionTask(this, 9),
                        formState.closed ? "View my response"
                                : formState.quiz ? "Take quiz" : "Fill form");
                if (!formState.shareUrl.isEmpty()) {
                    addActionButton(R.drawable.ic_dw_share, new FormActionTask(this, 12), "Share link");
                }
                addDivider();
                addHeader("Workflow");
                // Workflow actions need a company audience; elsewhere managers get a Settings
                // shortcut and others only an explanation.
                if (formState.usesCompanyAudience()) {
                    if (formState.hasWorkflow) {
                        addActionButton(R.drawable.ic_dw_check,
                                new FormActionTask(this, 13), "Approval requests");
                    } else {
                        addText("No workflow configured.");
                    }
                    if (formState.canManage) {
                        addActionButton(R.drawable.ic_dw_edit,
                                new FormActionTask(this, 14),
                                formState.hasWorkflow ? "Edit workflow" : "Set up workflow");
                    }
                } else if (formState.canManage) {
                    addText("Workflows require a private group or company audience.");
                    addActionButton(R.drawable.ic_dw_settings,
                            new FormActionTask(this, 15), "Settings");
                } else {
                    addText("Workflows are available only within a private group or company.");
                }
                break;
            case 1: // Participate
                addHeader(formState.closed ? "Responses closed"
                        : formState.quiz ? "Take quiz" : "Your response");
                if ("public".equals(formState.audience)) {
                    addText("An Eagle account is required to participate.");
                }
                if (formState.scored) {
                    addLabeledLine("Pass percentage", formState.passPercent + "%");
                }
                addActionButton(R.drawable.ic_dw_edit,
                        new FormActionTask(this, 9),
                        !formState.closed ? "Open response" : "View my response");
                if (formState.quiz && formState.rankingEnabled) {
                    addDivider();
                    addConsentSwitch();
                }
                break;
            case 2: // Results
                // Without permission the tab shows the results policy; with permission but no
                // payload yet it shows loading text.
                if (!formState.canViewResults) {
                    addHeader("Results are not available yet");
                    addText(resultsModeLabel(formState.resultsMode));
                    break;
                }
                if (resultsJson == null) {
                    addText("Loading results...");
                    break;
                }
                final JSONObject summary = resultsJson.optJSONObject("summary");
                final ChatAnalyticsSummary metrics = new ChatAnalyticsSummary(resultsJson,
                        formState.canViewResults, formState.scored,
                        formState.canManage, formState.hasWorkflow);
                addHeader(formState.scored ? "Compiled scores"
                        : "Response summary");
                // Each card is a pair of untranslated label and display value.
                final ArrayList<String[]> cards = new ArrayList<>();
                cards.add(new String[] {"Participants",
                        metrics.participants < 0 ? translate("Unavailable")
                                : Long.toString(metrics.participants)});
                // Responses fall back to attempts when totalResponses is negative: totalResponses
                // -1 and attempts 12 shows "12"; both negative shows Unavailable.
                cards.add(new String[] {"Responses",
                        (metrics.totalResponses >= 0 ? metrics.totalResponses : metrics.attempts) < 0
                                ? translate("Unavailable")
                                : Long.toString(metrics.totalResponses >= 0
                                ? metrics.totalResponses : metrics.attempts)});
                if (formState.scored) {
                    cards.add(new String[] {"Average score", metrics.averagePercentage == null
                            ? translate("No scores yet")
                            : formatPercent(metrics.averagePercentage.doubleValue())});
                    // A null pass rate reads "No scores yet" when nobody has been scored,
                    // otherwise Unavailable.
                    cards.add(new String[] {"Pass rate", metrics.passRate == null
                            ? translate(metrics.scoredParticipants == 0
                            ? "No scores yet" : "Unavailable")
                            : formatPercent(metrics.passRate.doubleValue())});
                    cards.add(new String[] {"Pass mark", summary.isNull("passPercent")
                            ? translate("Unavailable") : summary.optInt("passPercent") + "%"});
                    // The rank card appears only for quizzes with a positive viewerRank.
                    if (formState.quiz && !resultsJson.isNull("viewerRank") && resultsJson.optInt("viewerRank") > 0) {
                        cards.add(new String[] {"Your rank", Integer.toString(resultsJson.optInt("viewerRank"))});
                    }
                }
                // Two metric columns only on wide screens without enlarged fonts.
                final Configuration configuration = activity.getResources().getConfiguration();
                // Example: 411dp wide at font scale 1.0 gives 2 columns; the same width at scale
                // 1.5, or a 320dp screen, gives 1.
                final int columns = configuration.screenWidthDp >= 360
                        && !(configuration.fontScale > 1.3F) ? 2 : 1;
                final LinearLayout cardContainer = new LinearLayout(activity);
                cardContainer.setOrientation(LinearLayout.VERTICAL);
                cardContainer.setTag("space:metrics");
                // Rows step by the column count: 5 cards in 2 columns make 3 rows, and the last
                // row gets an empty cell so its single card keeps half the width. Every cell has
                // width 0 and weight 1, so cells share each row evenly, and only non-last columns
                // get a 12dp right gap.
                for (int start = 0; start < cards.size(); start += columns) {
                    final LinearLayout cardRow = new LinearLayout(activity);
                    for (int column = 0; column < columns; column++) {
                        final LinearLayout cardView =
                                new LinearLayout(activity);
                        cardView.setOrientation(LinearLayout.VERTICAL);
                        cardView.setPadding(0, UiStyles.dp(activity, 4),
                                column < columns - 1
                                        ? UiStyles.dp(activity, 12) : 0,
                                UiStyles.dp(activity, 8));
                        final int index = start + column;
                        if (index < cards.size()) {
                            final String[] card = cards.get(index);
                            final String cardLabel = translate(card[0]);
                            // The tag uses the untranslated label, e.g. "space:metric:Pass rate".
                            cardView.setTag("space:metric:" + card[0]);
                            // The card is one accessibility node read as "label: value"; its two
                            // text children are hidden from accessibility so they are not read
                            // twice.
                            cardView.setContentDescription(cardLabel + ": " + card[1]);
                            cardView.setImportantForAccessibility(
                                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            final TextView label =
                                    createText(cardLabel, 12, false);
                            final TextView value =
                                    createText(card[1], 16, true);
                            label.setImportantForAccessibility(
                                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            value.setImportantForAccessibility(
                                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            cardView.addView(label);
                            cardView.addView(value);
                        }
                        cardRow.addView(
                                cardView, new LinearLayout.LayoutParams(
                                        0, -2, 1));
                    }
                    cardContainer.addView(cardRow,
                            new LinearLayout.LayoutParams(-1, -2));
                }
                body.addView(cardContainer, new LinearLayout.LayoutParams(-1, -2));
                addDivider();
                // Quizzes get winners when results count as final, then the dashboard, then
                // rankings; other forms get only the dashboard.
                if (formState.quiz) {
                    final boolean finalResults = CommunicatorUtils
                            .isLeaderboardEligible(formState, resultsJson);
                    if (finalResults) {
                        final JSONArray winners = CommunicatorUtils
                                .selectLeaderboard(formState, resultsJson, true);
                        addHeader("Winners");
                        addRankings(winners);
                        // When the server holds more winners than it sent, the line shows the
                        // number received over winnerCount.
                        if (resultsJson.optBoolean("winnersHasMore")) {
                            addText(translate("Showing") + " " + winners.length()
                                    + " / " + resultsJson.optInt("winnerCount")
                                    + " " + translate("winners") + ". "
                                    + translate("More appear in the final rankings."));
                        }
                    }
                    body.addView(new DashboardView(activity, metrics, new ThemeCallback(this, 0)),
                            new LinearLayout.LayoutParams(-1, -2));
                    // Rankings need both the form setting and the server's rankingEnabled flag;
                    // the header and the provisional note depend on whether results are final. The
                    // pager uses the server offset and the number of rows on this page.
                    if (formState.rankingEnabled && resultsJson.optBoolean("rankingEnabled")) {
                        addHeader(finalResults ? "Final rankings" : "Current standings");
                        if (!finalResults) {
                            addText("Provisional until the quiz closes and results are final.");
                        }
                        final JSONArray rankingPage = CommunicatorUtils
                                .selectLeaderboard(formState, resultsJson, false);
                        addRankings(rankingPage);
                        addPager(resultsJson.optInt("offset"), rankingPage.length(),
                                resultsJson.optBoolean("hasMore"), new IntDispatcher(this, 1));
                        addDivider();
                        addConsentSwitch();
                    } else {
                        addText("Rankings are off.");
                    }
                } else {
                    body.addView(new DashboardView(activity, metrics,
                            new ThemeCallback(this, 0)), new LinearLayout.LayoutParams(-1, -2));
                }
                // Every Results view that gets this far ends with the report button; managers see
                // a different label.
                addActionButton(R.drawable.ic_dw_document, new FormActionTask(this, 8),
                        formState.canManage ? "Responses and report" : "Response report");
                break;
            case 3: // Settings
                // Non-managers get a read-only summary, plus the consent switch for quizzes with
                // rankings.
                if (!formState.canManage) {
                    addLabeledLine("Audience", audienceLabel(formState.audience));
                    addLabeledLine("Results", resultsModeLabel(formState.resultsMode));
                    if (formState.quiz && formState.rankingEnabled) {
                        addConsentSwitch();
                    }
                    break;
                }
                addHeader("Audience");
                // Preselected with the saved audience; updateControls later disables choices the
                // form state does not allow.
                final RadioGroup audience = addRadioGroup(new String[] {"group", "public", "company"},
                        new String[] {"Group members", "All signed-in Eagle users", "Company members"},
                        formState.audience, "space:audience");
                if (formState.submissionCount != 0) {
                    addText("After responses, access can be narrowed but not widened.");
                }
                // Shown when the default company id is not a UUID.
                if (!StreamUtils.isUuid(formState.defaultCompanyId)) {
                    addText("Company access requires a verified company association.");
                }
                // Stays null unless more than one company is offered; with exactly one, it is
                // shown as a line and there is nothing to choose.
                RadioGroup companies = null;
                if (formState.companies.size() > 1) {
                    addHeader("Company");
                    final String[] companyIds = new String[formState.companies.size()];
                    final String[] companyNames = new String[formState.companies.size()];
                    for (int i = 0; i < companyIds.length; i++) {
                        companyIds[i] = formState.companies.get(i).value1;
                        companyNames[i] = formState.companies.get(i).value2;
                    }
                    // Preselects the saved company, or the default company when none is saved.
                    companies = addRadioGroup(companyIds, companyNames,
                            formState.companyId.isEmpty() ? formState.defaultCompanyId
                                    : formState.companyId, "space:company");
                } else if (formState.companies.size() == 1) {
                    addLabeledLine("Company", formState.companies.get(0).value2);
                }

                addHeader("Result visibility");
                final RadioGroup resultMode = addRadioGroup(new String[] {"organizer", "after_close", "live"},
                        new String[] {"Organizer only", "After closing", "Live results"},
                        formState.resultsMode, "space:results-mode");
                // rankingToggle and passPercent stay null when the form is not a quiz or not
                // scored, and the save task receives those nulls.
                Switch rankingToggle = null;
                if (formState.quiz) {
                    addHeader("Quiz");
                    rankingToggle = addSwitch("Rankings", formState.rankingEnabled);
                    rankingToggle.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
                    addText("Names appear only with participant consent.");
                }
                EditText passPercent = null;
                if (formState.scored) {
                    addHeader("Pass percentage");
                    passPercent = new EditText(activity);
                    passPercent.setTextSize(14);
                    // TYPE_CLASS_NUMBER without signed or decimal flags gives a keyboard for whole
                    // non-negative numbers.
                    passPercent.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passPercent.setSingleLine(true);
                    passPercent.setMinHeight(UiStyles.dp(activity, 48));
                    passPercent.setContentDescription(translate("Pass percentage"));
                    passPercent.setText(Integer.toString(formState.passPercent));
                    passPercent.setTag("space:pass-percent");
                    body.addView(passPercent, new LinearLayout.LayoutParams(-1, -2));
                    if (formState.submissionCount != 0) {
                        addText("The pass percentage is locked after response collection.");
                    }
                    // The watcher is added after setText, so filling in the saved value does not
                    // trigger it.
                    passPercent.addTextChangedListener(new TextChangeWatcher(this, 5));
                }
                // The save task is given every editable widget of this tab, any of which except
                // audience and resultMode may be null.
                final Button save = addActionButton(R.drawable.ic_dw_check,
                        new ActivityTask(this,
                                passPercent, companies, audience, resultMode,
                                rankingToggle, 0),
                        "Save settings");
                // The tag lets updateControls find this button to apply the stale rule.
                save.setTag("space:save");
                addDivider();
                // One action closes or reopens; the label follows the current state.
                final String closedStatus = formState.closed
                        ? "Reopen form" : "Close form";
                addActionButton(R.drawable.ic_dw_check, new FormActionTask(this, 10),
                        closedStatus);
                break;
            default:
                break;
        }
        updateControls();
    }

    /**
     * Replaces all tabs. List mode offers the four kind filters with the current kind selected,
     * which needs kind to be non-null because equals is called on it. Detail mode builds one tab
     * per ModeMapper mode, labelled by its ordinal, selecting the one equal to tab.
     */
    public final void rebuildTabs() {
        tabRow.removeAllViews();
        if (currentId.isEmpty()) {
            final String[] kinds = new String[] {"all", TAB_FORM, TAB_QUIZ, TAB_WORKFLOW};
            final String[] labels = new String[] {"All", "Forms", "Quizzes", "Workflows"};
            for (int i = 0; i < kinds.length; i++) {
                final String name = kinds[i];
                addTab(new DeferredUpdateTask(this, name, 0), labels[i], kind.equals(name));
            }
        } else {
            final String[] labels = {"Overview", "Participate", "Results", "Settings"};
            for (int mode : ModeMapper.values(4)) {
                addTab(new DeferredUpdate2(this, mode, 0), labels[ModeMapper.ordinal(mode)],
                        tab == mode);
            }
        }
    }

}
