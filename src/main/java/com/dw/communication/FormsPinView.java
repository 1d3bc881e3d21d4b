/*
 * Shows a compact forms bar in a chat, and the bar opens a dialog listing the conversation's forms
 * and, for direct chats, private approvals. loadForms bumps requestId, sets loading and queues a
 * ChatReopenTask carrying the new id on a single background thread. rebuildList then redraws the
 * dialog list from the shared forms, approvals, result, pager, loading and errorMessage state.
 * Attaching the view schedules refreshRunnable and starts the first load. Detaching sets detached,
 * bumps requestId again, stops the loader and clears the cached lists. showDrawer, loadForms and
 * rebuildList all check canShow before touching the UI.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.bridge.DialogHelper;

public final class FormsPinView extends LinearLayout {
    public static final int DEFAULT_STATE = 0;
    public final MainActivity activity;
    /**
     * Approval JSON objects, drawn only when the session is a direct chat. They are cleared by a
     * mode-0 load and on detach.
     */
    public final ArrayList approvals;
    public String approvalsNote;
    public final TextView countView;
    public final String conversationId;
    /**
     * Stays null until showDrawer first runs. A new dialog is built only when this is null or not
     * currently showing.
     */
    public AlertDialog drawerDialog;
    public String errorMessage;
    public final ArrayList forms;
    /**
     * The list container inside the drawer's ScrollView. rebuildList does nothing while it is
     * null, so rows are drawn only after showDrawer has created it.
     */
    public LinearLayout formsList;
    /**
     * The last loaded page. Null means nothing has loaded yet, which lets rebuildList tell a first
     * load apart from loaded content.
     */
    public FormInboxPage result;
    public final Handler mainHandler;
    /**
     * A single-thread executor, so load tasks run one at a time in submit order. It is shut down
     * on detach.
     */
    public final ExecutorService loader;
    public boolean detached;
    /**
     * Set by loadForms. While it is true, further loadForms calls are dropped and the Load more
     * button is disabled.
     */
    public boolean loading;
    /**
     * Private-approval state. Its pendingCount and page.hasMore feed the empty-approvals text and
     * the Load more check.
     */
    public PrivateChatInfo pager;
    /**
     * Incremented on every load and on detach. Each load task receives the value that was current
     * when it was queued.
     */
    public int requestId;
    public final PanelResetTask refreshRunnable;
    /**
     * When set, the next window-focus gain clears it and posts a PanelResetTask with mode 1.
     */
    public boolean refreshOnFocus;
    public boolean pending;
    public final PrivateChatSession session;
    public final String title;

    /**
     * Builds the collapsed bar: a pin icon, a weighted title, the count label and a chevron. Both
     * the bar and the chevron get click listeners. No data is loaded here; onAttachedToWindow
     * starts loading.
     */
    public FormsPinView(MainActivity activity, String conversationId, String title, PrivateChatSession session) {
        super(activity);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.loader = Executors.newSingleThreadExecutor(new NamedThreadFactory2(3));
        this.forms = new ArrayList();
        this.approvals = new ArrayList();
        this.approvalsNote = "";
        this.errorMessage = "";
        this.refreshRunnable = new PanelResetTask(this, DEFAULT_STATE);
        this.activity = activity;
        this.conversationId = conversationId;
        this.title = title;
        this.session = session;
        setTag("chat:forms-pin");
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(UiStyles.dp(activity, 48));
        setPadding(UiStyles.dp(activity, 12), UiStyles.dp(activity, 4), UiStyles.dp(activity, 8), UiStyles.dp(activity, 4));
        setBackgroundColor(UiStyles.accentLightColor);
        ImageButton makeIconButton = makeIconButton(R.drawable.ic_dw_pin, "Forms");
        // The pin icon takes no focus or clicks, so a tap on it reaches the bar's own click
        // listener.
        makeIconButton.setFocusable(false);
        makeIconButton.setClickable(false);
        addView(makeIconButton, new LayoutParams(UiStyles.dp(activity, 40), UiStyles.dp(activity, 40)));
        // Width 0 with weight 1 lets the title take whatever space remains after the fixed 40dp
        // icons and the wrap-content count.
        addView(makeText("Forms", 14, true), new LayoutParams(0, -2, 1.0f));
        TextView countView = makeText("Loading...", 12, false);
        this.countView = countView;
        countView.setTag("chat:forms-count");
        // 8388613 is Gravity.END. Together with the 160dp maximum width, this keeps a long count
        // text at the trailing edge.
        countView.setGravity(8388613);
        countView.setMaxWidth(UiStyles.dp(activity, 160));
        countView.setPadding(UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 8), 0);
        addView(countView, new LayoutParams(-2, -2));
        ImageButton makeIconButton2 = makeIconButton(R.drawable.ic_dw_chevron, "Open forms");
        makeIconButton2.setOnClickListener(new ActionClickListener5(this, 6));
        addView(makeIconButton2, new LayoutParams(UiStyles.dp(activity, 40), UiStyles.dp(activity, 40)));
        setOnClickListener(new ActionClickListener5(this, 7));
    }

    /**
     * Any kind other than audit, quiz or workflow, including null, falls back to Form, because
     * equals on a literal never throws.
     */
    public static String kindLabel(String str) {
        return "audit".equals(str) ? "Audit" : "quiz".equals(str) ? "Quiz" : "workflow".equals(str) ? "Workflow" : "Form";
    }

    /**
     * The content description goes through the session activity's localize, so screen readers get
     * the translated label.
     */
    public ImageButton makeIconButton(int iconRes, String contentDescription) {
        return UiStyles.createIconButton(this.activity, iconRes, UiStyles.accentColor, ((MainActivity) this.session.activity).localize(contentDescription), false);
    }

    /**
     * Opens the full-screen forms dialog unless one is already showing, so repeated taps do not
     * stack dialogs.
     */
    public void showDrawer() {
        if (canShow()) {
            Dialog dialog = this.drawerDialog;
            if (dialog == null || !dialog.isShowing()) {
                LinearLayout root = new LinearLayout(this.activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(UiStyles.surfaceColor);
                root.setTag("chat:forms-drawer");
                LinearLayout topBar2 = new LinearLayout(this.activity);
                topBar2.setGravity(Gravity.CENTER_VERTICAL);
                topBar2.setPadding(UiStyles.dp(this.activity, 8), UiStyles.dp(this.activity, 4), UiStyles.dp(this.activity, 8), UiStyles.dp(this.activity, 4));
                View backBtn = makeIconButton(R.drawable.ic_dw_back, "Back");
                topBar2.addView(backBtn, new LayoutParams(UiStyles.dp(this.activity, 48), UiStyles.dp(this.activity, 48)));
                DialogHelper.addWeighted(1.0f, 0, -2, topBar2, makeText("Forms", 18, true));
                View addBtn = makeIconButton(R.drawable.ic_dw_add, "Create");
                topBar2.addView(addBtn, new LayoutParams(UiStyles.dp(this.activity, 48), UiStyles.dp(this.activity, 48)));
                View refreshBtn = makeIconButton(R.drawable.ic_dw_refresh, "Refresh");
                topBar2.addView(refreshBtn, new LayoutParams(UiStyles.dp(this.activity, 48), UiStyles.dp(this.activity, 48)));
                root.addView(topBar2, new LayoutParams(-1, -2));
                this.formsList = new LinearLayout(this.activity);
                this.formsList.setOrientation(LinearLayout.VERTICAL);
                this.formsList.setPadding(UiStyles.dp(this.activity, 16), UiStyles.dp(this.activity, 8), UiStyles.dp(this.activity, 16), UiStyles.dp(this.activity, 16));
                ScrollView scrollView = new ScrollView(this.activity);
                scrollView.addView(this.formsList);
                root.addView(scrollView, new LayoutParams(-1, 0, 1.0f));
                this.drawerDialog = new AlertDialog.Builder(this.activity).create();
                this.drawerDialog.setOnDismissListener(new androidx.fragment.app.c(this, 3));
                backBtn.setOnClickListener(new ActionClickListener5(this, 0));
                refreshBtn.setOnClickListener(new ActionClickListener5(this, 1));
                addBtn.setOnClickListener(new ActionClickListener5(this, 2));
                this.drawerDialog.show();
                // The content view is set after show(), replacing the dialog's own layout with the
                // drawer root at full width and height.
                this.drawerDialog.setContentView(root, new ViewGroup.LayoutParams(-1, -1));
                JsonUtils.applyDialogTheme(this.drawerDialog, root, UiStyles.surfaceColor);
                // The list is drawn at once from cached state. A fresh load starts only if none is
                // running, so reopening during a load keeps that request.
                rebuildList();
                if (!this.loading) {
                    loadForms(DEFAULT_STATE);
                }
            }
        }
    }

    /**
     * Mode 0 starts from scratch and clears forms, approvals, result and pager, while any other
     * mode keeps them. Calls made while loading is true, or while canShow is false, are dropped
     * without effect.
     */
    public void loadForms(int i) {
        if (canShow()) {
            if (!this.loading) {
                this.loading = true;
                this.errorMessage = "";
                // The new id is captured in i2 before the task is queued. The task therefore holds
                // this value even if requestId later moves on because of detach.
                int i2 = this.requestId + 1;
                this.requestId = i2;
                if (i == 0) {
                    this.forms.clear();
                    this.approvals.clear();
                    this.result = null;
                    this.pager = null;
                }
                this.countView.setText(((MainActivity) this.session.activity).localize("Loading..."));
                // Redraws at once, so an open dialog shows the loading placeholder for mode 0 or
                // the old rows with a disabled Load more.
                rebuildList();
                this.loader.execute(new ChatReopenTask(this, i, i2, 0));
            }
        }
    }

    /**
     * Rebuilds the whole list from state on every call. The order of precedence is: an error
     * message first, then a Loading placeholder while loading with no result, then the loaded
     * content. While loading with an old result, the old rows stay visible.
     */
    public void rebuildList() {
        if (this.formsList != null && canShow()) {
            this.formsList.removeAllViews();
            MainActivity mainActivity = (MainActivity) this.session.activity;
            MainActivity mainActivity2 = (MainActivity) this.session.activity;
            // The Private approvals button is always the first entry, even when an error or the
            // loading placeholder follows.
            View openBtn = UiStyles.createTextButton(this.activity, mainActivity.localize("Private approvals"), R.drawable.ic_dw_chats, UiStyles.accentColor, 48);
            openBtn.setTag("chat:private-approvals");
            openBtn.setOnClickListener(new ActionClickListener5(this, 3));
            this.formsList.addView(openBtn, new LayoutParams(-1, -2));
            if (!this.errorMessage.isEmpty()) {
                TextView errorText = makeText(this.errorMessage, 14, false);
                // Live region mode 1 (polite) makes accessibility services announce the error text
                // when it appears.
                errorText.setAccessibilityLiveRegion(1);
                this.formsList.addView(errorText);
                View retryBtn = UiStyles.createTextButton(this.activity, ((MainActivity) this.session.activity).localize("Retry"), R.drawable.ic_dw_refresh, UiStyles.accentColor, 48);
                retryBtn.setOnClickListener(new ActionClickListener5(this, 4));
                this.formsList.addView(retryBtn);
            } else if (this.loading && this.result == null) {
                this.formsList.addView(makeText("Loading...", 14, false));
            } else if (this.result != null) {
                if (this.session.isDirectChat()) {
                    this.formsList.addView(makeText("Private approvals", 15, true));
                    // A non-empty note replaces the empty-state text. "No approval requests"
                    // appears only when the pager is known and reports zero pending, so an empty
                    // list with an unknown pager shows nothing.
                    if (!this.approvalsNote.isEmpty()) {
                        this.formsList.addView(makeText(this.approvalsNote, 13, false));
                    } else if (this.approvals.isEmpty()) {
                        PrivateChatInfo pagerState = this.pager;
                        if (pagerState != null && pagerState.pendingCount == 0) {
                            this.formsList.addView(makeText("No approval requests", 13, false));
                        }
                    }
                    Iterator it = this.approvals.iterator();
                    while (it.hasNext()) {
                        JSONObject approval = (JSONObject) it.next();
                        LinearLayout row = new LinearLayout(this.activity);
                        row.setOrientation(LinearLayout.VERTICAL);
                        row.setPadding(0, UiStyles.dp(this.activity, 12), 0, UiStyles.dp(this.activity, 12));
                        row.setMinimumHeight(UiStyles.dp(this.activity, 64));
                        row.setTag("chat:approval:" + approval.optString("approvalId"));
                        row.addView(makeText(approval.optString("title"), 15, true));
                        StringBuilder approvalDetail = new StringBuilder();
                        approvalDetail.append(approval.optString("stageTitle"));
                        approvalDetail.append(" | ");
                        // The detail line starts with "<stageTitle> | " and then adds either the
                        // Review needed label for pending items or the raw status. For example,
                        // stageTitle Finance with pending true gives "Finance | " followed by
                        // Review needed.
                        row.addView(makeText(DialogHelper.appendLocalized(mainActivity2, approval.optBoolean("pending") ? "Review needed" : approval.optString("status"), approvalDetail), 13, false));
                        StringBuilder approvalPeer = new StringBuilder();
                        // Only the direction "incoming" reads Requested by. Any other value,
                        // including a missing field (which optString turns into ""), reads Sent
                        // to.
                        DialogHelper.appendLocalizedThen(mainActivity2, "incoming".equals(approval.optString("direction")) ? "Requested by" : "Sent to", approvalPeer, " ");
                        approvalPeer.append(approval.optString("peerName"));
                        row.addView(makeText(approvalPeer.toString(), 13, false));
                        row.setFocusable(true);
                        row.setOnClickListener(new FormActionClickListener(this, approval, 0));
                        this.formsList.addView(row, new LayoutParams(-1, -2));
                        View divider = new View(this.activity);
                        divider.setBackgroundColor(UiStyles.dividerColor);
                        this.formsList.addView(divider, new LayoutParams(-1, UiStyles.dp(this.activity, 1)));
                    }
                    TextView formsHeader = makeText("Forms", 15, true);
                    formsHeader.setPadding(0, UiStyles.dp(this.activity, 16), 0, UiStyles.dp(this.activity, 4));
                    this.formsList.addView(formsHeader);
                }
                // The empty message comes before the Load more check, so an empty page that still
                // has more items shows both the message and the button.
                if (this.forms.isEmpty()) {
                    this.formsList.addView(makeText("No forms yet", 14, false));
                }
                Iterator it = this.forms.iterator();
                while (it.hasNext()) {
                    JSONObject form = (JSONObject) it.next();
                    LinearLayout row = new LinearLayout(this.activity);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setPadding(0, UiStyles.dp(this.activity, 12), 0, UiStyles.dp(this.activity, 12));
                    row.setMinimumHeight(UiStyles.dp(this.activity, 64));
                    row.setTag("chat:form:" + form.optString("formId"));
                    row.addView(makeText(form.optString("title"), 15, true));
                    // Pending takes precedence over hasResponse, which takes precedence over a
                    // closed status. For example, a closed form that already has a response shows
                    // Submitted, and everything else shows Open.
                    String state = form.optBoolean("pending") ? "Response needed" : form.optBoolean("hasResponse") ? "Submitted" : "closed".equals(form.optString("status")) ? "Closed" : "Open";
                    StringBuilder formDetail = new StringBuilder();
                    formDetail.append(mainActivity2.localize(kindLabel(form.optString("kind"))));
                    formDetail.append(" | ");
                    row.addView(makeText(DialogHelper.appendLocalized(mainActivity2, state, formDetail), 13, false));
                    // Title and localized state are combined so accessibility services announce
                    // the row as one item.
                    row.setContentDescription(form.optString("title") + ", " + mainActivity2.localize(state));
                    row.setFocusable(true);
                    row.setOnClickListener(new FormActionClickListener(this, form, 1));
                    this.formsList.addView(row, new LayoutParams(-1, -2));
                    View divider = new View(this.activity);
                    divider.setBackgroundColor(UiStyles.dividerColor);
                    this.formsList.addView(divider, new LayoutParams(-1, UiStyles.dp(this.activity, 1)));
                }
                PrivateChatInfo pagerState = this.pager;
                // Load more appears if either the forms result or the pager's page reports more.
                // pager.page is cast to FormInboxPage.
                if (this.result.hasMore || (pagerState != null && ((FormInboxPage) pagerState.page).hasMore)) {
                    String label = !this.loading ? "Load more" : "Loading...";
                    View loadMoreBtn = UiStyles.createTextButton(this.activity, ((MainActivity) this.session.activity).localize(label), R.drawable.ic_dw_refresh, UiStyles.accentColor, 48);
                    loadMoreBtn.setEnabled(!this.loading);
                    loadMoreBtn.setOnClickListener(new ActionClickListener5(this, 5));
                    this.formsList.addView(loadMoreBtn, new LayoutParams(-1, -2));
                }
            }
        }
    }

    /**
     * Every string, including error messages, goes through localize. The boolean is passed to
     * createLabel as 1 or 0.
     */
    public TextView makeText(String str, int i, boolean z) {
        return UiStyles.createLabel(this.activity, ((MainActivity) this.session.activity).localize(str), i, UiStyles.textColor, z ? 1 : 0);
    }

    /**
     * Returns false once detached, when the session is invalid, or when the activity is finishing
     * or destroyed.
     */
    public boolean canShow() {
        return !this.detached && this.session.isSessionValid() && !this.activity.isFinishing() && !this.activity.isDestroyed();
    }

    /**
     * The posted refreshRunnable runs after this method returns, by which time loadForms has
     * already set loading if canShow allowed it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mainHandler.post(this.refreshRunnable);
        loadForms(DEFAULT_STATE);
    }

    /**
     * detached is set first so that canShow turns false for any callback still running.
     * shutdownNow interrupts the running task and drops queued ones, and
     * removeCallbacksAndMessages(null) drops every pending post on mainHandler, including
     * refreshRunnable. detached is never cleared, so after this the view loads and draws nothing.
     */
    @Override
    public void onDetachedFromWindow() {
        this.detached = true;
        this.requestId++;
        this.loader.shutdownNow();
        this.mainHandler.removeCallbacksAndMessages(null);
        Dialog dialog = this.drawerDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.forms.clear();
        this.approvals.clear();
        this.result = null;
        this.pager = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The flag is cleared before posting, so only the first focus gain after it is set posts a
        // refresh.
        if (hasWindowFocus && this.refreshOnFocus) {
            this.refreshOnFocus = false;
            post(new PanelResetTask(this, 1));
        }
    }
}
