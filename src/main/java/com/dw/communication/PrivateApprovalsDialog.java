/*
 * Shows private approval requests in a dialog. With an empty peerFilter it lists peers with
 * pending counts; with a peer named it lists that peer's approvals. load marks the dialog busy,
 * bumps requestId and hands the work to a single background thread. render rebuilds the whole list
 * from approvals, page, errorMessage and loading every time, and both first check isUsable so
 * nothing happens after detach or while the activity goes away.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PrivateApprovalsDialog {
    public final MainActivity activity;
    public final String title;
    public final ActivityStateCheck2 host;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single-thread executor runs background loads one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ApprovalLayout root;
    public final LinearLayout listLayout;
    public final TextView titleView;
    public final AlertDialog dialog;
    public final ArrayList<JSONObject> approvals = new ArrayList<>();
    public FormInboxPage page;
    public String peerFilter = "";
    public boolean loading;
    public boolean reloadQueued;
    public boolean shown;
    /**
     * Incremented on every load and passed to the background task, so each task carries the id of
     * the request that started it.
     */
    public int requestId;
    public String errorMessage = "";
    public boolean detached;
    public final ReloadTask reloadAction = new ReloadTask(this, 1);

    public PrivateApprovalsDialog(MainActivity activity, String title, ActivityStateCheck2 host) {
        this.activity = activity;
        this.title = title;
        this.host = host;
        root = new ApprovalLayout(PrivateApprovalsDialog.this, activity, 0);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UiStyles.surfaceColor);
        root.setTag("chat:private-inbox");
        LinearLayout headerRow = new LinearLayout(activity);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setPadding(UiStyles.dp(activity, 8), UiStyles.dp(activity, 4), UiStyles.dp(activity, 8), UiStyles.dp(activity, 4));
        View backButton = UiStyles.createIconButton(activity, R.drawable.ic_dw_back, UiStyles.accentColor,
                host.activity.localize("Back"), false);
        backButton.setTag("chat:private-back");
        backButton.setOnClickListener(new ClickHandler(PrivateApprovalsDialog.this, 0));
        headerRow.addView(backButton, new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        titleView = createText("Private approvals", 18, true);
        util.StringFormatter.layoutRow(1.0f, 0, -2, headerRow, titleView);
        View refreshButton = UiStyles.createIconButton(activity, R.drawable.ic_dw_refresh,
                UiStyles.accentColor, host.activity.localize("Refresh"), false);
        refreshButton.setOnClickListener(new ClickHandler(PrivateApprovalsDialog.this, 1));
        headerRow.addView(refreshButton, new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
        root.addView(headerRow, new LinearLayout.LayoutParams(-1, -2));
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(1);
        listLayout.setPadding(UiStyles.dp(activity, 16), UiStyles.dp(activity, 8), UiStyles.dp(activity, 16), (UiStyles.dp(activity, 16)));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(listLayout);
        // Zero height with weight 1 lets the scroll view fill whatever space the header row
        // leaves.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setOnKeyListener(new BackKeyListener(PrivateApprovalsDialog.this));
        dialog.setOnDismissListener(new androidx.fragment.app.c(PrivateApprovalsDialog.this, 4));
    }

    public final void addActionButton(final String label, final Runnable action) {
        String localizedLabel = host.activity.localize(label);
        View actionButton = UiStyles.createTextButton(activity, localizedLabel,
                R.drawable.ic_dw_refresh, UiStyles.accentColor, 48);
        // Buttons added while a load is running start disabled.
        actionButton.setEnabled(!loading);
        actionButton.setOnClickListener(new ActionClickListener4(PrivateApprovalsDialog.this, action, 9));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        listLayout.addView(actionButton, layoutParams);
    }

    /**
     * A type 0 request starts over by emptying approvals and page, which makes render show
     * "Loading...". If a load is already running, a type 0 request is remembered in reloadQueued
     * and any other type is dropped.
     */
    public final void load(final int requestType) {
        if (!isUsable()) {
            return;
        }
        if (loading) {
            if (requestType == 0) {
                reloadQueued = true;
            }
            return;
        }
        loading = true;
        errorMessage = "";
        final int currentRequest = ++requestId;
        if (requestType == 0) {
            approvals.clear();
            page = null;
        }
        // Rendering before the task starts shows the busy state at once, such as the disabled
        // "Loading..." button.
        render();
        executor.execute(new ChatReopenTask(PrivateApprovalsDialog.this, requestType, currentRequest, 1));
    }

    public final void render() {
        if (!isUsable()) {
            return;
        }
        listLayout.removeAllViews();
        // Insertion order keeps peers in the order of their first approval; a later approval for
        // the same normalized peer id replaces the stored name.
        LinkedHashMap<String, String> peerNames = new LinkedHashMap<>();
        for (JSONObject approval : approvals) {
            String peerId = WorkValidation.normalizeUuid(approval.optString("peerId"));
            peerNames.put(peerId, approval.optString("peerName", ""));
        }
        // peerFilter must be in the same normalized form as the map keys, or the title falls back
        // to "Private conversation".
        String title = peerNames.get(this.peerFilter);
        if (this.peerFilter.isEmpty()) {
            title = "Private approvals";
        } else if (title == null || title.trim().isEmpty()) {
            title = "Private conversation";
        }
        titleView.setText(host.activity.localize(title));
        // An error hides any loaded rows and shows only the message and a Retry button.
        if (!errorMessage.isEmpty()) {
            listLayout.addView(createText(errorMessage, 14, false));
            addActionButton("Retry", new ReloadTask(PrivateApprovalsDialog.this, 2));
            return;
        }
        // page stays null until the first page arrives, so this is the initial loading state.
        if (page == null) {
            listLayout.addView(createText("Loading...", 14, false));
            return;
        }
        listLayout.addView(createText(util.StringFormatter.formatStatus(host.activity, "pending", new StringBuilder().append(page.pendingCountFor(this.peerFilter)).append(" ")), 13, false));
        if (this.peerFilter.isEmpty()) {
            for (Map.Entry<String, String> entry : peerNames.entrySet()) {
                String peerId = entry.getKey();
                String peerName = entry.getValue();
                if (peerName.trim().isEmpty()) {
                    peerName = host.activity.localize("Private conversation");
                }
                LinearLayout row = addRow(new StringBuilder().append("chat:private-peer:").append(peerId).toString());
                row.addView(createText(peerName, 15, true));
                row.addView(createText(util.StringFormatter.formatStatus(host.activity, "pending", new StringBuilder().append(page.pendingCountFor(peerId)).append(" ")), 13, false));
                row.setOnClickListener(new ActionClickListener4(PrivateApprovalsDialog.this, peerId, 7));
            }
        } else {
            for (JSONObject approval : JsonUtils.filterByPeer(this.peerFilter, approvals)) {
                LinearLayout row = addRow(new StringBuilder().append("chat:private-approval:").append(approval.optString("approvalId")).toString());
                row.addView(createText(approval.optString("title"), 15, true));
                String status = util.StringFormatter.formatStatus(host.activity,
                        approval.optBoolean("pending") ? "Review needed" : approval.optString("status"),
                        new StringBuilder().append(approval.optString("stageTitle")).append(" | "));
                row.addView(createText(status, 13, false));
                row.addView(createText(
                        approval.optString("direction").equals("incoming") ? "Received" : "Sent",
                        13, false));
                row.setOnClickListener(new ActionClickListener4(PrivateApprovalsDialog.this, approval, 8));
            }
        }
        // With hasMore true and no approvals for the current peer, the list reads "No requests on
        // this page" above the "Load more" button.
        boolean isEmpty = peerFilter.isEmpty() ? peerNames.isEmpty() : JsonUtils.filterByPeer(peerFilter, approvals).isEmpty();
        if (isEmpty) {
            listLayout.addView(createText((page.hasMore ? "No requests on this page" : "No approval requests"), 14, false));
        }
        if (page.hasMore) {
            addActionButton((loading ? "Loading..." : "Load more"), new ReloadTask(PrivateApprovalsDialog.this, 0));
        }
    }

    /**
     * Builds a vertical, focusable row at least 64 dp tall and adds a 1 dp divider after it; the
     * caller fills the row and sets its click listener.
     */
    public final LinearLayout addRow(String tag) {
        MainActivity ctx = activity;
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(1);
        row.setTag(tag);
        row.setPadding(0, UiStyles.dp(ctx, 12), 0, UiStyles.dp(ctx, 12));
        row.setMinimumHeight(UiStyles.dp(ctx, 64));
        row.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        listLayout.addView(row, params);
        View divider = new View(ctx);
        divider.setBackgroundColor(UiStyles.dividerColor);
        listLayout.addView(divider, new LinearLayout.LayoutParams(-1, UiStyles.dp(ctx, 1)));
        return row;
    }

    /**
     * Every string goes through localize, including error messages and peer names taken from the
     * data.
     */
    public final TextView createText(String text, int sizeSp, boolean bold) {
        String localizedText;
        localizedText = host.activity.localize(text);
        TextView textView = UiStyles.createLabel(activity, localizedText, sizeSp, UiStyles.textColor, bold ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }

    /**
     * The dialog is unusable once detached, when it is no longer current for its host, or when the
     * activity is finishing or destroyed.
     */
    public final boolean isUsable() {
        return !detached && host.isCurrent() && !activity.isFinishing() && !activity.isDestroyed();
    }
}
