/*
 * Shows a dialog with two modes: it lists a group's action requests, or, when given a source
 * message, edits a new request draft. In list mode the user can filter to requests assigned to
 * them, change their own status, close or reopen their requests, and page back. In edit mode the
 * user sets a title, a due date and assignees. A PagedFeedState caches the loaded requests and
 * members, and a SequencedToken records whether a background call is running or the dialog is
 * closed. Calls go through sendRequest to a single-thread executor, refreshContent rebuilds the
 * rows from the cache, and updateControls locks the widgets while a call runs.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import app.constraints.TaskRunnable;
import app.remote.BackendClient;

/** Dialog that lists a group's action requests or, when started from a message, creates one. */
public final class ActionRequestDialog {
	public final MainActivity activity;
	public final BackendClient bridge;
	public final BackendClient settings;
	public final com.dw.communication.Session client;
	public final String groupId;
	public final ActivityStateCheck active;
	/**
	 * Holds the constructor's startMessage2 callback, not the message; the message itself only
	 * seeds the draft.
	 */
	public final ResultConsumer3 startMessage;
	/**
	 * One thread, so submitted background calls run one at a time in submission order.
	 */
	public final ExecutorService worker = Executors.newSingleThreadExecutor();
	public final PagedFeedState requestCache = new PagedFeedState(0);
	/**
	 * Shared with the worker; its closed flag is read under the token's own monitor.
	 */
	public final SequencedToken state = new SequencedToken();
	public final AlertDialog dialog;
	public final LinearLayout root;
	public final LinearLayout listContainer;
	public final ActivityLifecycleHandler globals;
	public final ProgressBar progressBar;
	public final TextView emptyText;
	public final ImageButton refreshButton;
	public AlertDialog childDialog;
	/**
	 * Future of the most recently submitted background call.
	 */
	public Future pendingLoad;
	public boolean assignedOnly;
	/**
	 * Together with a loaded cache and an idle state, this gates the positive button in
	 * updateControls.
	 */
	public boolean canCreate;
	/**
	 * A non-null draft selects edit mode; refreshContent reads primary as the due date, tertiary
	 * as the title, quinary as the chosen assignee ids, and loadRequests reads secondary as the
	 * source message id.
	 */
	public TaskHelper draft;

	public ActionRequestDialog(MainActivity activity, BackendClient settings, BackendClient session, com.dw.communication.Session client,
						Conversation2 room, ChatMessage startMessage, ActivityStateCheck active,
						ResultConsumer3 startMessage2) {
		this.activity = activity;
		// The settings argument becomes bridge, which translate uses for the current language, and
		// the session argument becomes settings.
		this.bridge = settings;
		this.settings = session;
		this.client = client;
		this.groupId = room.id;
		this.active = active;
		this.startMessage = startMessage2;
		// A non-null message switches the dialog to edit mode with a draft built from the
		// message's remoteId.
		if (startMessage != null) {
			draft = new TaskHelper(startMessage.remoteId);
		}
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(UiStyles.dp(activity, 18), 0, UiStyles.dp(activity, 18), UiStyles.dp(activity, 8));
		LinearLayout header = new LinearLayout(activity);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = createLabel(room.title, 15, true);
		header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		refreshButton = new ImageButton(activity);
		refreshButton.setImageResource(R.drawable.ic_dw_refresh);
		refreshButton.setColorFilter(UiStyles.textColor);
		refreshButton.setBackgroundColor(Color.TRANSPARENT);
		refreshButton.setContentDescription(translate("Refresh"));
		refreshButton.setTooltipText(translate("Refresh"));
		header.addView(refreshButton, new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48)));
		root.addView(header);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		progressBar.setContentDescription(translate("Loading"));
		root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 4)));
		emptyText = createLabel("", 14, false);
		emptyText.setTextColor(UiStyles.textColor);
		emptyText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
		emptyText.setVisibility(View.GONE);
		root.addView(emptyText);
		ScrollView scroll = new ScrollView(activity);
		listContainer = new LinearLayout(activity);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(listContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Both buttons get no listener here; refreshContent hides the positive button in list
		// mode.
		dialog = new AlertDialog.Builder(activity)
				.setTitle(translate(draft == null ? "Action requests" : "Request action"))
				.setView(root).setNegativeButton(translate("Close"), null)
				.setPositiveButton(translate("Create request"), null).create();
		globals = new ActivityLifecycleHandler(0, activity, this);
		dialog.setOnDismissListener(new androidx.fragment.app.c(this, 1));
		refreshButton.setOnClickListener(new ClickHandler2(this, 0));
	}

	/**
	 * Depth-first: enables or disables the view and every descendant, so a whole row of checkboxes
	 * and buttons is locked at once.
	 */
	public static void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int index = 0; index < group.getChildCount(); index++)
				setEnabledRecursive(group.getChildAt(index), enabled);
		}
	}

	/**
	 * A dialog already marked closed returns false without dismissing again; otherwise a finishing
	 * or destroyed activity, or a false external check, dismisses the dialog and returns false so
	 * that callers start no work.
	 */
	public final boolean isActive() {
		synchronized (state) {
			if (state.closed)
				return false;
		}
		if (activity.isFinishing() || activity.isDestroyed() || !active.getAsBoolean()) {
			dialog.dismiss();
			return false;
		}
		return true;
	}

	public final void updateControls() {
		boolean loading = state.isRunning();
		setEnabledRecursive(listContainer, !loading);
		refreshButton.setEnabled(!loading);
		// INVISIBLE rather than GONE keeps the 4dp bar's space, so the list does not shift when
		// loading starts or ends.
		final int visibility = loading ? View.VISIBLE : View.INVISIBLE;
		progressBar.setVisibility(visibility);
		// getButton returns null until the dialog has been shown, so this needs the dialog shown
		// first.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!loading && requestCache.loaded && canCreate);
	}

	/**
	 * Removes every child and rebuilds from the cache on each call, so the rows always match the
	 * current cache, filter and draft.
	 */
	public final void refreshContent() {
		listContainer.removeAllViews();
		dialog.setTitle(translate(draft == null ? "Action requests" : "Request action"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(draft == null ? View.GONE : View.VISIBLE);
		if (draft == null) {
			CheckBox checked = new CheckBox(activity);
			checked.setText(translate("Assigned to me"));
			checked.setChecked(assignedOnly);
			checked.setMinHeight(UiStyles.dp(activity, 48));
			checked.setOnCheckedChangeListener(new CheckedChangeListener2(this, 0));
			listContainer.addView(checked);
			int shown = 0;
			// Walks the cached requests in the map's insertion order.
			for (JSONObject request : (Collection<JSONObject>) ((LinkedHashMap) requestCache.messagesById).values()) {
				JSONArray assignees = request.optJSONArray("assignees");
				JSONObject mine = null;
				StringBuilder lines = new StringBuilder();
				// Each assignee adds one line "name: status"; an assignee with active false also
				// gets "(Left group)", e.g. status "done" gives "name: Done (Left group)". mine
				// ends as the last entry that is both mine and active.
				for (int index = 0; assignees != null && index < assignees.length(); index++) {
					JSONObject assignee = assignees.optJSONObject(index);
					if (assignee == null)
						continue;
					if (assignee.optBoolean("mine") && assignee.optBoolean("active"))
						mine = assignee;
					if (lines.length() > 0)
						lines.append('\n');
					lines.append(assignee.optString("name")).append(": ").append(statusLabel(assignee.optString("status")));
					if (!assignee.optBoolean("active"))
						lines.append(" (").append(translate("Left group")).append(')');
				}
				// The filter runs after the lines are built; skipped requests do not count toward
				// shown.
				if (assignedOnly && mine == null)
					continue;
				shown++;
				listContainer.addView(createLabel(request.optString("title"), 17, true));
				listContainer.addView(createLabel(request.optString("creatorName") + " | " + translate(request.optBoolean("closed") ? "Closed" : "Open"), 14, false));
				// The due line appears only when dueAt is present, not JSON null and not empty.
				if (!request.isNull("dueAt") && !request.optString("dueAt").isEmpty())
					listContainer.addView(createLabel(translate("Due") + ": " + formatTimestamp(request.optString("dueAt")), 14, false));
				listContainer.addView(createLabel(lines.toString(), 14, false));
				// A status button appears only for the user's own active assignment on a request
				// that is still open.
				if (mine != null && !request.optBoolean("closed")) {
					String current = mine.optString("status");
					listContainer.addView(createButton(translate("My status") + ": " + statusLabel(current), new TaskRunnable(
							3, this, request, current, false)));
				}
				// When the request's own mine flag is set, this adds a close button for an open
				// request or a reopen button for a closed one.
				if (request.optBoolean("mine")) {
					boolean closed = request.optBoolean("closed");
					listContainer.addView(createButton(translate(closed ? "Reopen request" : "Close request"),
							new androidx.lifecycle.f0_2(this, request, closed, 1)));
				}
				listContainer.addView(createButton(translate("View source message"), new ScheduledTask(this, request, 0)));
				View divider = new View(activity);
				divider.setBackgroundColor(UiStyles.dividerColor);
				LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(activity, 1));
				dividerLayout.setMargins(0, UiStyles.dp(activity, 12), 0, UiStyles.dp(activity, 12));
				listContainer.addView(divider, dividerLayout);
			}
			// The empty message waits until a load has finished, so nothing shows before the first
			// page arrives; in filtered mode it says "loaded pages" because only cached pages were
			// checked.
			if (requestCache.loaded && shown == 0)
				listContainer.addView(createLabel(translate(assignedOnly ? "No requests assigned to you on loaded pages." : "No action requests."), 15, false));
			if (requestCache.hasMore)
				listContainer.addView(createButton(translate("Load older"), new DeferredActionRunnable(this, 0)));
		} else {
			// Edit mode: the title field, the due-date buttons and one checkbox for each valid
			// member.
			listContainer.addView(createLabel(translate("Title"), 15, true));
			EditText title = new EditText(activity);
			title.setText((String) draft.tertiary);
			title.setHint(translate("Title"));
			title.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			title.setMinLines(2);
			title.setMaxLines(5);
			title.addTextChangedListener(new TextChangeWatcher(this, 0));
			listContainer.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The button shows "Add due date" when there is no due date, otherwise the formatted
			// due date.
			listContainer.addView(createButton(draft.primary == null ? translate("Add due date") : translate("Due") + ": "
					+ formatTimestamp(draft.primary.toString()), new DeferredActionRunnable(this, 1)));
			if (draft.primary != null)
				listContainer.addView(createButton(translate("Remove due date"), new DeferredActionRunnable(this, 2)));
			listContainer.addView(createLabel(translate("Assign to"), 15, true));
			// Members whose id fails JsonUtils.isValidId get no checkbox.
			for (int index = 0; index < requestCache.members.length(); index++) {
				JSONObject member = requestCache.members.optJSONObject(index);
				if (member == null || !JsonUtils.isValidId(member.optString("id")))
					continue;
				final String id = member.optString("id");
				CheckBox check = new CheckBox(activity);
				String name = member.optString("name").trim();
				check.setText(name.isEmpty() ? translate("Group member") : name);
				check.setMinHeight(UiStyles.dp(activity, 52));
				// A box starts checked when its member id is already among the draft's assignee
				// ids.
				check.setChecked(((java.util.Collection) draft.quinary).contains(id));
				check.setOnCheckedChangeListener(new CheckedSetListener(this, id));
				listContainer.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (requestCache.loaded && requestCache.members.length() == 0)
				listContainer.addView(createLabel(translate("No available group members."), 15, false));
			// Offers cleanup when any chosen assignee id is missing from collectRequestIds(), for
			// example a member who is no longer listed.
			if (!requestCache.collectRequestIds().containsAll((java.util.Collection) draft.quinary))
				listContainer.addView(createButton(translate("Remove unavailable assignees"),
						new DeferredActionRunnable(this, 3)));
		}
		// New children start enabled, so the loading lock must be applied again after the rebuild.
		updateControls();
	}

	/** Formats an ISO-8601 instant for display, falling back to the raw text. */
	private static String formatTimestamp(String timestamp) {
		try {
			// Uses a medium date and short time in the device's zone; Instant.parse accepts only
			// instant text with a zone offset.
			return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
					.withZone(ZoneId.systemDefault()).format(Instant.parse(timestamp));
		} catch (Exception ignored) {
			return timestamp;
		}
	}

	/**
	 * Any value other than "acknowledged" or "done", including empty or null, shows as Pending.
	 */
	public final String statusLabel(String status) {
		if ("acknowledged".equals(status)) return translate("Acknowledged");
		if ("done".equals(status)) return translate("Done");
		return translate("Pending");
	}

	/**
	 * Full-width buttons at least 48dp high; the click goes through a ClickListener2 built with
	 * this dialog and the action.
	 */
	public final Button createButton(String label, Runnable action) {
		Button button = new Button(activity);
		button.setText(label);
		button.setAllCaps(false);
		button.setMinHeight(UiStyles.dp(activity, 48));
		button.setOnClickListener(new ClickListener2(this, action, 0));
		button.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	/**
	 * Refuses while a call runs, so the same page cannot be requested twice; more asks for the
	 * next older page and also becomes the append flag.
	 */
	public final void loadRequests(boolean more) {
		if (!isActive() || state.isRunning())
			return;
		try {
			JSONObject query = requestCache.buildOlderRequestQuery(groupId, more);
			// In edit mode the list query is limited to requests tied to the source message.
			if (draft != null)
				query.put("sourceMessageId", draft.secondary);
			sendRequest("list", query, more);
		} catch (Exception error) {
			showError(error.getMessage());
		}
	}

	public final void submitRevision(String action, String status, JSONObject request) {
		if (!isActive() || state.isRunning())
			return;
		try {
			// getString and getInt throw when id or revision is missing, and that error's message
			// goes to showError.
			String id = request.getString("id");
			// The conversation query plus the request id, its revision (so a stale edit is refused)
			// and the new status.
			JSONObject query = JsonUtils.parseQuery(groupId)
					.put("id", JsonUtils.normalizeId(id))
					.put("revision", request.getInt("revision"))
					.put("status", status);
			sendRequest(action, query, false);
		} catch (Exception error) {
			showError(error.getMessage());
		}
	}

	/**
	 * This method does not check isRunning; loadRequests and submitRevision check it before
	 * calling.
	 */
	public final void sendRequest(final String type, final JSONObject payload, final boolean append) {
		if (!isActive())
			return;
		// A negative sequence number means no call was started, and the method leaves the UI
		// unchanged.
		final long requestId = state.begin();
		if (requestId < 0)
			return;
		// Hides the last error and locks the controls before the task is queued.
		emptyText.setVisibility(View.GONE);
		updateControls();
		pendingLoad = worker.submit(new DeferredTask2(this, requestId, type, payload, append));
	}

	/**
	 * A null or blank message is replaced with a generic retry text; emptyText is a polite live
	 * region, so screen readers announce it.
	 */
	public final void showError(String message) {
		if (message == null || message.trim().isEmpty())
			message = translate("Request failed. Please try again.");
		emptyText.setText(message);
		emptyText.setVisibility(View.VISIBLE);
	}

	public final TextView createLabel(String text, int textSize, boolean bold) {
		TextView label = UiStyles.createLabel(activity, text, textSize, UiStyles.textColor, bold ? Typeface.BOLD : Typeface.NORMAL);
		label.setPadding(0, UiStyles.dp(activity, 6), 0, UiStyles.dp(activity, 6));
		return label;
	}

	/**
	 * Reads the language on every call, so a language change shows on the next rebuild.
	 */
	public final String translate(String text) {
		return Localizer.translate(text, bridge.currentLanguage());
	}
}
