package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The catch-up sheet of one chat: where the user was mentioned among the recent messages, and the
 * action requests waiting on them. Requests load on loader, one page at a time, and the sheet
 * stops updating once it is dismissed or the chat is no longer the open one.
 */
public final class CatchUpDialog {
    public final MainActivity activity;
    public final String title;
    public final String userId;
    public final BoundTaskCallback requestsCallback;
    public final ConversationStillCurrent stillCurrent;
    public final MenuActionRunnable newRequest;
    public final StringTranslateFunction strings;
    /**
     * One worker thread, so request pages load off the UI thread one at a time.
     */
    public final ExecutorService loader = Executors.newSingleThreadExecutor();
    public final AlertDialog dialog;
    public final ActivityLifecycleHandler lifecycleCallbacks;
    public final LinearLayout requestList;
    public final TextView statusText;
    public final ImageButton refreshButton;
    // Set while a page is loading, so a second tap does not start another load.
    public boolean requested;
    public boolean dismissed;

    public CatchUpDialog(MainActivity activity, String title, ChatHistoryWindow window, CatchUpSummary summary,
                         String userId, String notice, BoundTaskCallback requestsCallback,
                         ConversationStillCurrent stillCurrent, ResultConsumer3 openMessage,
                         MenuActionRunnable newRequest, StringTranslateFunction strings) {
        this.activity = activity;
        this.title = title;
        this.userId = userId;
        this.requestsCallback = requestsCallback;
        this.stillCurrent = stillCurrent;
        this.newRequest = newRequest;
        this.strings = strings;
        final var ctx = strings.activity;

        final var panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(UiStyles.dp(activity, 12), UiStyles.dp(activity, 8), UiStyles.dp(activity, 12), UiStyles.dp(activity, 8));
        final var header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        final var headerText = new LinearLayout(activity);
        headerText.setOrientation(LinearLayout.VERTICAL);
        headerText.addView(UiStyles.createLabel(activity, ctx.localize("Catch up"), 16, UiStyles.textColor, Typeface.BOLD));
        final var chatTitle = UiStyles.createLabel(activity, title == null ? "" : title, 12, UiStyles.mutedTextColor, Typeface.NORMAL);
        chatTitle.setSingleLine(true);
        chatTitle.setEllipsize(TextUtils.TruncateAt.END);
        headerText.addView(chatTitle);
        header.addView(headerText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        refreshButton = JsonUtils.createImageButton(activity, R.drawable.ic_dw_refresh, ctx.localize("Refresh"), false);
        final var addButton = JsonUtils.createImageButton(activity, R.drawable.ic_dw_add, ctx.localize("New action request"), false);
        final var closeButton = JsonUtils.createImageButton(activity, R.drawable.ic_dw_close, ctx.localize("Close"), false);
        header.addView(refreshButton);
        header.addView(addButton);
        header.addView(closeButton);
        panel.addView(header);

        final var content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(JsonUtils.createSectionTitle(activity, ctx.localize("Mentions")));
        if (summary.mentionsDisabled) {
            content.addView(JsonUtils.createHintText(activity, ctx.localize("Mentions are unavailable for this account.")));
        } else if (summary.mentions.isEmpty()) {
            content.addView(JsonUtils.createHintText(activity, ctx.localize("Nobody mentioned you in the recent messages.")));
        } else {
            for (CatchUpEntry entry : summary.mentions) content.addView(entryView(entry));
        }
        // Older messages and skipped ones are only counted, so the reader knows the list is partial.
        if (summary.truncated || window.truncated) {
            content.addView(JsonUtils.createHintText(activity, ctx.localize("Only the most recent messages were checked.")));
        }
        if (summary.skippedCount > 0) {
            content.addView(JsonUtils.createHintText(activity, summary.skippedCount + " " + ctx.localize("messages could not be shown.")));
        }
        content.addView(JsonUtils.createSectionTitle(activity, ctx.localize("Action requests")));
        statusText = JsonUtils.createHintText(activity, notice == null ? "" : ctx.localize(notice));
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        content.addView(statusText);
        requestList = new LinearLayout(activity);
        requestList.setOrientation(LinearLayout.VERTICAL);
        content.addView(requestList);
        final var scroll = new ScrollView(activity);
        scroll.addView(content);
        panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Requests can be refreshed or added only when this chat supports them.
        refreshButton.setVisibility(requestsCallback == null ? View.GONE : View.VISIBLE);
        addButton.setVisibility(requestsCallback == null ? View.GONE : View.VISIBLE);
        dialog = new AlertDialog.Builder(activity).setView(panel).create();
        refreshButton.setOnClickListener(view -> loadRequests());
        addButton.setOnClickListener(view -> {
            dialog.dismiss();
            newRequest.run();
        });
        closeButton.setOnClickListener(view -> dialog.dismiss());
        lifecycleCallbacks = new ActivityLifecycleHandler(3, activity, this);
        dialog.setOnDismissListener(new DismissHandler(this, activity, 0));
    }

    /** Starts loading the action requests unless a load is running or the sheet is gone. */
    public final void loadRequests() {
        if (requestsCallback == null || requested || !canContinue()) return;
        requested = true;
        refreshButton.setEnabled(false);
        statusText.setText(strings.activity.localize("Loading action requests..."));
        loader.execute(new ListUpdateRunnable(this, 0));
    }

    /** Updates are shown only while the sheet is up and its chat is still the open one. */
    public final boolean canContinue() {
        return !dismissed && dialog.isShowing() && stillCurrent.getAsBoolean();
    }

    /** Replaces the list with the requests of one page; pageFull tells that more may exist. */
    public final void showRequests(ArrayList items, boolean pageFull) {
        final var ctx = strings.activity;
        requestList.removeAllViews();
        for (Object item : items) {
            requestList.addView(entryView((CatchUpEntry) item));
        }
        String status = items.isEmpty() ? ctx.localize("No action requests are waiting for you.")
                : items.size() + " " + ctx.localize(items.size() == 1 ? "action request is waiting for you." : "action requests are waiting for you.");
        statusText.setText(pageFull ? status + " " + ctx.localize("Open the chat to see more.") : status);
    }

    public final View entryView(CatchUpEntry entry) {
        final var row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, UiStyles.dp(activity, 6), 0, UiStyles.dp(activity, 6));
        String time = PeopleSearchDialog.formatTimestamp(entry.time == null ? "" : entry.time);
        String sender = entry.sender == null ? "" : entry.sender;
        row.addView(UiStyles.createLabel(activity, time.isEmpty() ? sender : sender + " · " + time, 12, UiStyles.mutedTextColor, Typeface.NORMAL));
        final var text = UiStyles.createLabel(activity, AppPrefs.truncatePreview(entry.text), 14, UiStyles.textColor, Typeface.NORMAL);
        text.setMaxLines(3);
        text.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(text);
        return row;
    }
}
