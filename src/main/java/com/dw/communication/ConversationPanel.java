/*
 * Builds and runs a dialog that shows either one topic's thread with a reply box, or the
 * scheduled-message list when topicId is empty. Each remote call goes through sendRequest. It
 * takes a sequence id from requestLock, hands the action, body and callback to a RemoteConfigTask
 * on a single background executor, and arms a 30-second timeout. canSchedule, canReply,
 * pendingRequest and the lock's running state decide which controls updateControls enables.
 * isActive stops requests and dismisses the dialog once the activity or activeCheck no longer
 * allows it.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.bridge.DialogHelper;
import app.constraints.TaskRunnable;

public final class ConversationPanel {
    public final MainActivity activity;
    public final String threadId;
    public final String topicId;
    public final String title;
    public final boolean scheduledView;
    public final ConversationToolRunner server;
    /**
     * Extra liveness test that isActive checks after the activity's own finishing and destroyed
     * flags.
     */
    public final StateMatchCondition activeCheck;
    public final ResultConsumer3 host;
    public final StringTranslateFunction appContext;
    public final AlertDialog mainDialog;
    public final TextView statusView;
    /**
     * Error line inside the schedule form. It is null until showScheduleDialog builds the form,
     * and showError uses the dialog message instead while it is null.
     */
    public TextView errorView;
    public final LinearLayout listLayout;
    public LinearLayout dialogLayout;
    public final EditText replyInput;
    public final ActivityLifecycleHandler helper;
    public final ImageButton refreshButton, scheduleButton, sendButton;
    public boolean canSchedule, canReply;
    /**
     * Gate for in-flight requests: begin gives a negative id when sendRequest must not start,
     * isRunning marks the busy state, and closed makes isActive return false.
     */
    public final SequencedToken requestLock = new SequencedToken();
	/**
	 * Remote calls run one at a time on this single worker thread.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	// Request that failed and can be retried; while set, the action buttons offer a retry.
	public Payload pendingRequest;
    /**
     * Paging state for the list; renderList reads its root, messagesById, loaded and hasMore.
     */
    public final PagedFeedState listState = new PagedFeedState(1);
	public AlertDialog scheduleDialog, fallbackDialog;

    public ConversationPanel(
		MainActivity activity, String threadId, String preview, String topicId, String title,
		ConversationToolRunner server, StateMatchCondition activeCheck,
		ResultConsumer3 host, StringTranslateFunction appContext
	) {
		// ctx is the localizing activity behind appContext; the UI strings below pass through its
		// localize.
		final var ctx = appContext.activity;
        this.activity = activity;
        this.threadId = threadId;
        this.topicId = topicId;
        this.title = title;
        // An empty topicId selects scheduled-messages mode, which shows the schedule button and
        // hides the reply row.
        scheduledView = topicId.isEmpty();
        this.server = server;
        this.activeCheck = activeCheck;
        this.host = host;
        this.appContext = appContext;

        final var panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 8), UiStyles.dp(activity, 4));
		final var panelTitle	= ctx.localize(scheduledView ? "Scheduled messages" : "Topic thread");
		final var panelPreview	= AppPrefs.truncatePreview(preview);

		final var header = new LinearLayout(activity);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setMinimumHeight(UiStyles.dp(activity, 48));
		final var headerText = new LinearLayout(activity);
		headerText.setOrientation(LinearLayout.VERTICAL);
		headerText.setPadding(UiStyles.dp(activity, 4), UiStyles.dp(activity, 4), 0, UiStyles.dp(activity, 4));
		final var titleText =
			UiStyles.createLabel(activity, panelTitle, 16, UiStyles.textColor, Typeface.BOLD);
		titleText.setIncludeFontPadding(false);
		titleText.setMaxLines(2);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		headerText.addView(titleText);
		if ((panelPreview != null) && !panelPreview.isEmpty()) {
			final var previewText = UiStyles.createLabel(
				activity, panelPreview, 12, UiStyles.mutedTextColor, Typeface.NORMAL);
			previewText.setIncludeFontPadding(false);
			previewText.setSingleLine(true);
			previewText.setEllipsize(TextUtils.TruncateAt.END);
			headerText.addView(previewText);
		}
		// Zero width with weight 1 lets the title column take whatever space the action buttons
		// leave.
		header.addView(headerText, new LinearLayout.LayoutParams(
			0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		var actions = new LinearLayout(activity);
		actions.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(actions);
		refreshButton = createIconButton(R.drawable.ic_dw_refresh, "Refresh");
		scheduleButton = createIconButton(R.drawable.ic_dw_add, "Schedule text");
		actions.addView(refreshButton);
		actions.addView(scheduleButton);
		var closeButton = createIconButton(R.drawable.ic_dw_close, "Close");
		actions.addView(closeButton);
		scheduleButton.setVisibility(scheduledView ? View.VISIBLE : View.GONE);
		// Buttons map to RetryDialogClickListener modes: 1 schedule, 2 refresh, 4 send, 5 close,
		// and 0 for the source-message button added in renderList.
		scheduleButton.setOnClickListener(new RetryDialogClickListener(this, 1));
		refreshButton.setOnClickListener(new RetryDialogClickListener(this, 2));
		panel.addView(header);

		statusView = createTextView("", 13, false);
		// A polite live region lets screen readers announce status text such as Loading... without
		// interrupting.
		statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
		JsonUtils.applyStatusStyle(statusView);
		panel.addView(statusView);
		listLayout = new LinearLayout(activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		final var scroll = new ScrollView(activity);
		scroll.addView(listLayout);
		// The scroll takes all leftover height, so the reply row stays below it.
		panel.addView(scroll, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		replyInput = new EditText(activity);
		replyInput.setHint(ctx.localize("Reply to topic"));
		replyInput.setTextSize(15);
		replyInput.setMaxLines(4);
		replyInput.setMinHeight(UiStyles.dp(activity, 48));
		replyInput.setInputType(
			InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// State saving is off, so the platform does not restore the draft with the view hierarchy.
		replyInput.setSaveEnabled(false);
		sendButton = createIconButton(R.drawable.ic_dw_send, "Send reply");
		final var replyRow = new LinearLayout(activity);
		replyRow.setGravity(Gravity.BOTTOM);
		replyRow.addView(replyInput, new LinearLayout.LayoutParams(
			0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		replyRow.addView(sendButton);
		replyRow.setVisibility(scheduledView ? View.GONE : View.VISIBLE);
		panel.addView(replyRow);
		sendButton.setOnClickListener(new RetryDialogClickListener(this, 4));
		final var builder = new AlertDialog.Builder(activity).setView(panel);
		mainDialog = builder.create();
		closeButton.setOnClickListener(new RetryDialogClickListener(this, 5));
		helper = new ActivityLifecycleHandler(4, activity, this);
		// DismissHandler mode 1 runs when the main dialog is dismissed, including the dismiss
		// issued from isActive.
		mainDialog.setOnDismissListener(
			new DismissHandler(
				this, activity, 1));
    }

	/**
	 * Recursively enables or disables a view and every descendant, depth first, so whole rows of
	 * buttons follow the busy state.
	 */
	public static void setTreeEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				setTreeEnabled(group.getChildAt(i), enabled);
			}
		}
	}

    /**
     * Returns false at once, without dismissing, if requestLock is closed. Otherwise, if the
     * activity is finishing or destroyed or activeCheck fails, it dismisses the main dialog and
     * returns false.
     */
    public final boolean isActive() {
		final var a = activity;
		synchronized (requestLock) {
			if (requestLock.closed) return false;
		}
		if (
			!a.isFinishing() && !a.isDestroyed()
				&& activeCheck.getAsBoolean()
		) return true;
		mainDialog.dismiss();
		return false;
	}

    /**
     * Recomputes the enabled state, icon and description of each control from busy, canSchedule,
     * canReply and pendingRequest, so it must run after any of them change. With a pending
     * request, the schedule and send buttons switch to the refresh icon and retry wording.
     */
    public final void updateControls() {
		final var busy = requestLock.isRunning();
		refreshButton.setEnabled(!busy);
		// Schedule stays clickable with a pending request even when scheduling is off, because it
		// then offers the retry. For example, busy false, canSchedule false and pendingRequest set
		// leave it enabled.
		final var scheduleEnabled = (!busy)
			&& ((canSchedule && canReply) || pendingRequest != null);
        scheduleButton.setEnabled(scheduleEnabled);
		JsonUtils.setIconResource(scheduleButton, pendingRequest == null
			? R.drawable.ic_dw_add : R.drawable.ic_dw_refresh);
		final var scheduleAction = pendingRequest == null
			? "Schedule text" : "Retry pending request";
		final var scheduleDescription = appContext.activity.localize(scheduleAction);
		scheduleButton.setContentDescription(scheduleDescription);
		scheduleButton.setTooltipText(scheduleDescription);
		final var sendEnabled = (!busy) && canSchedule && canReply;
        sendButton.setEnabled(sendEnabled);
		JsonUtils.setIconResource(sendButton, pendingRequest == null
			? R.drawable.ic_dw_send : R.drawable.ic_dw_refresh);
		final var sendDescription = appContext.activity.localize(
			pendingRequest == null ? "Send reply" : "Retry reply");
		sendButton.setContentDescription(sendDescription);
		sendButton.setTooltipText(sendDescription);
		// The reply box is locked whenever a request awaits retry, although the send button may
		// stay enabled.
		final var replyEnabled = (!busy) && canSchedule && canReply
			&& pendingRequest == null;
		replyInput.setEnabled(replyEnabled);
		setTreeEnabled(listLayout, !busy);
        if (scheduleDialog != null) {
			if (dialogLayout != null) {
				setTreeEnabled(dialogLayout, !busy && pendingRequest == null);
			}
			scheduleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!busy);
			// Only dialogs built with a neutral button have one; getButton returns null otherwise.
			if (scheduleDialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
				scheduleDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(!busy);
			}
			// The positive label is Retry with a pending request, Schedule for the edit form, and
			// Cancel message when the dialog has no form.
			final var scheduleLabel = pendingRequest != null
				? "Retry"
				: dialogLayout == null ? "Cancel message" : "Schedule";
			scheduleDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				.setText(appContext.activity.localize(scheduleLabel));
		}
    }

    /**
     * Asks the server for this thread's capabilities, and ReplyResponseHandler mode 2 receives the
     * answer. Nothing happens while the panel is inactive or a request is running.
     */
    public final void loadCapabilities() {
		if (!isActive() || requestLock.isRunning()) return;
		try {
			sendRequest("capabilities", JsonUtils.threadJson(threadId),
				new ReplyResponseHandler(this, 2));
		} catch (Exception e) {
			showError(e.getMessage());
		}
    }

    /**
     * Builds a compact text button at least 48dp tall. Clicks go through ActionClickListener4 mode
     * 10 with the given action rather than calling it directly.
     */
    public final Button createButton(String label, Runnable action) {
		final var a = activity;
        var button = new Button(a);
		button.setText(appContext.activity.localize(label));
        button.setAllCaps(false);
        button.setTextSize(14);
        // Both minimum-width setters are zeroed so that short labels do not get the theme's
        // default minimum width.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(
			UiStyles.dp(a, 6), UiStyles.dp(a, 4), UiStyles.dp(a, 6), UiStyles.dp(a, 4));
        button.setMinHeight(UiStyles.dp(a, 48));
		button.setOnClickListener(new ActionClickListener4(this, action, 10));
        return button;
    }

    /**
     * Opens the schedule form, prefilled from existingItem when rescheduling. It refuses while
     * inactive, busy, unable to schedule or holding a pending request. It sets dialogLayout,
     * errorView and scheduleDialog, which updateControls and showError then use.
     */
    public final void showScheduleDialog(ScheduledMessage existingItem) {
		if (!isActive() || requestLock.isRunning()
			|| (!canSchedule) || pendingRequest != null
		) return;
		final var a = activity;
		final var ctx = appContext.activity;
        var box = new LinearLayout(a);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(UiStyles.dp(a, 16), 0, UiStyles.dp(a, 16), 0);
        var messageInput = new EditText(a);
		messageInput.setText(existingItem == null ? "" : existingItem.body);
		messageInput.setHint(ctx.localize("Message"));
        messageInput.setTextSize(15);
        messageInput.setMinLines(2);
        messageInput.setMaxLines(5);
        messageInput.setInputType(
            InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setSaveEnabled(false);
        box.addView(messageInput);
		// A one-element array lets the picker listeners and refreshTime share one chosen time. A
		// new item defaults to the next hour with seconds cleared (14:37:22 gives 15:37:00). A
		// stored time is parsed as an ISO instant in the device zone, and a malformed one throws
		// before any dialog is shown.
		var selected = new ZonedDateTime[] {
			existingItem == null
				? ZonedDateTime.now().plusHours(1).withSecond(0).withNano(0)
				: Instant.parse(existingItem.scheduledTime)
					.atZone(ZoneId.systemDefault()) };
		TaskRunnable refreshTime;
		var dateButton = createButton("Date", new androidx.emoji2.text.p_2(2));
		var timeButton = createButton("Time", new androidx.emoji2.text.p_2(3));
		refreshTime = new TaskRunnable(
			dateButton, selected, timeButton, 5);
		dateButton.setOnClickListener(new DateTimePickerClickListener(this, selected, refreshTime, 0));
		timeButton.setOnClickListener(new DateTimePickerClickListener(this, selected, refreshTime, 1));
		refreshTime.run();
		var row = new LinearLayout(a);
		row.addView(dateButton, new LinearLayout.LayoutParams(
			0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(timeButton, new LinearLayout.LayoutParams(
			0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		box.addView(row);
		// Shows the zone id of the initial selection, which is the zone the chosen time is in.
		box.addView(createTextView(selected[0].getZone().toString(), 12, false));
		errorView = createTextView("", 13, false);
		box.addView(errorView);
		dialogLayout = box;
		scheduleDialog = DialogHelper.showDialog(ctx, "Schedule",
			DialogHelper.createDialogBuilder(ctx,
				existingItem == null ? "Schedule text" : "Reschedule message",
				new AlertDialog.Builder(a), box)
				.setNegativeButton(ctx.localize("Close"), null),
			null);
		scheduleDialog.setOnDismissListener(
			new DialogDismissListener3(this, 0));
		scheduleDialog.show();
		// The positive listener is set after show because getButton returns null before the dialog
		// is shown. A listener set this way does not dismiss the dialog by itself, unlike one
		// passed to the builder.
		scheduleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
			new ActionClickListener9(
				this, existingItem, messageInput, selected, 1));
    }

    /**
     * Shows a shortened, localized message in the status line, and also in the form's error line,
     * or as the dialog message when there is no error line. A null message becomes a generic
     * unavailable notice.
     */
    public final void showError(String message) {
		final var safeMessage = message == null
			? "Conversation tools unavailable." : AppPrefs.truncatePreview(message);
		final var text = appContext.activity.localize(safeMessage);
		statusView.setText(text);
		if (errorView != null) errorView.setText(text);
		else if (scheduleDialog != null) scheduleDialog.setMessage(text);
    }

    /**
     * The description is localized before the button is created, so the content description is the
     * translated text.
     */
    public final ImageButton createIconButton(int iconResource, String contentDescription) {
		final var ctx = appContext.activity;
		final var description = ctx.localize(contentDescription);
		return JsonUtils.createImageButton(
			activity, iconResource, description, false);
    }

    /**
     * Loads either the schedules or the thread, depending on mode, and passes reset to both the
     * query builder and ResultHandler. Unlike loadCapabilities it does not check isRunning;
     * sendRequest still refuses when begin gives a negative id.
     */
    public final void loadList(boolean reset) {
		try {
			sendRequest(scheduledView ? "schedules" : "thread",
				listState.buildOlderConversationQuery(threadId, topicId, scheduledView, reset),
				new ResultHandler(
					2, this, reset));
		} catch (Exception e) { showError(e.getMessage()); }
    }

    /**
     * Rebuilds the whole list from listState. It shows a status line; in thread mode the root
     * message with a source button; one row and divider per message in messagesById insertion
     * order; then an empty-page note or a Load older button.
     */
    public final void renderList() {
		listLayout.removeAllViews();
        // The no-scheduling notice in scheduled mode comes first, then the loaded notice;
        // otherwise the status is blank.
        final var message = (!canSchedule && scheduledView)
			? "Scheduled sending is unavailable on this server."
			: listState.loaded ? "Showing the latest 100 loaded items." : "";
		final var ctx = appContext.activity;
		statusView.setText(ctx.localize(message));
		final var a = activity;
		if (!scheduledView && (listState.root != null)) {
			var tailRow = new LinearLayout(a);
			tailRow.setGravity(Gravity.CENTER_VERTICAL);
			var tailText = createTextView(((ScheduledMessage) listState.root).sender + "\n"
				+ ((ScheduledMessage) listState.root).body, 15, true);
			tailText.setMaxLines(6);
			tailText.setEllipsize(TextUtils.TruncateAt.END);
			tailRow.addView(tailText, new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			var source = createIconButton(R.drawable.ic_dw_reply, "View source message");
			source.setOnClickListener(new RetryDialogClickListener(this, 0));
			tailRow.addView(source);
			listLayout.addView(tailRow);
		}
		for (var item : (Collection<ScheduledMessage>) ((LinkedHashMap) listState.messagesById).values()) {
            var row = new LinearLayout(a);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinimumHeight(UiStyles.dp(a, 48));
			final var rowText = new LinearLayout(a);
			rowText.setOrientation(LinearLayout.VERTICAL);
			final var messageBody = item.body;
			final var errorCode = item.errorCode;
			final var messageStatus = item.status;
			rowText.addView(createTextView(messageBody, 15, false));
            // In scheduled mode each row is labelled by status, and any unknown status shows as
            // Scheduled; thread mode shows the sender instead.
            final var label = scheduledView
                ? ctx.localize("sent".equals(messageStatus) ? "Sent"
					: "cancelled".equals(messageStatus) ? "Cancelled"
					: "failed".equals(messageStatus) ? "Failed" : "Scheduled")
                : item.sender;
			final var scheduledTime = item.scheduledTime;
			String formattedTime;
			// A time that is not an ISO instant shows as its shortened raw text instead of
			// breaking the render.
			try {
				formattedTime = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
					.withZone(ZoneId.systemDefault()).format(Instant.parse(scheduledTime));
			} catch (Exception e) {
				formattedTime = AppPrefs.truncatePreview(scheduledTime);
			}
			rowText.addView(createTextView(
				label + " | " + formattedTime, 12, false));
            // errorCode must be non-null here; an empty code shows just Not sent.
            if (scheduledView && ("failed".equals(messageStatus))) {
				rowText.addView(createTextView(ctx.localize("Not sent")
					+ (errorCode.isEmpty() ? "" : ": " + errorCode), 13, false));
			}
			DialogHelper.addWeightedChild(
				0, -2, 1, row, rowText);
			// Only items still scheduled get edit and cancel buttons. Edit is hidden when
			// scheduling is off, but cancel stays.
			if (((scheduledView)) && (("scheduled".equals(messageStatus)))) {
				var actions = new LinearLayout(a);
				var edit = createIconButton(R.drawable.ic_dw_edit, "Reschedule message");
				var cancel = createIconButton(R.drawable.ic_dw_close, "Cancel scheduled message");
				edit.setVisibility(canSchedule ? View.VISIBLE : View.GONE);
				edit.setOnClickListener(new CancelClickListener(this, item, 0));
				cancel.setOnClickListener(new CancelClickListener(this, item, 1));
				actions.addView(edit);
				actions.addView(cancel);
				row.addView(actions);
			}
            listLayout.addView(row);
			final var divider = new View(a);
			divider.setBackgroundColor(UiStyles.dividerColor);
			listLayout.addView(divider, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, UiStyles.dp(a, 1)));
        }
        if (((LinkedHashMap) listState.messagesById).isEmpty())
			listLayout.addView(createTextView(ctx.localize(
            scheduledView ? "No scheduled messages on this page."
                : "No replies on this page."), 14, false));
        if (listState.hasMore)
			listLayout.addView(createButton("Load older", new DismissRunnable(this, 1)));
    }

    /**
     * Starts one background request if the panel is active and requestLock grants an id. It shows
     * Loading... and updates the controls first. The same id goes to the task and to the timeout
     * runnable.
     */
    public final void sendRequest(
		String action, JSONObject body, JsonCallback5 callback
	) {
		if (!isActive()) return;
		final var requestId = requestLock.begin();
		if (requestId < 0) return;
		statusView.setText(appContext.activity.localize("Loading..."));
		// updateControls runs after begin, so it already sees the busy state.
		updateControls();
		executor.submit(new RemoteConfigTask(this, requestId, action, body, callback, 2));
		// A request with no answer by then is reported as stalled (DelayedActionRunnable 0).
		statusView.postDelayed(new DelayedActionRunnable(this, requestId, 0), 30000L);
    }

    /**
     * Standard label in the main text colour with small padding; bold selects the bold typeface.
     */
    public final TextView createTextView(String text, int size, boolean bold) {
		final var color = UiStyles.textColor;
		final var a = activity;
        var view = UiStyles.createLabel(a, text, size, color,
			bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setPadding(
			UiStyles.dp(a, 4), UiStyles.dp(a, 3), UiStyles.dp(a, 4), UiStyles.dp(a, 3));
        return view;
    }
}
