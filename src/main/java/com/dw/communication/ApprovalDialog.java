/*
 * Runs an approval-workflow screen inside an AlertDialog on top of an Activity. The constructor
 * builds a fixed header (back, title, refresh, close), a progress bar, a status line and a
 * scrolling body. render() rebuilds that body from the state fields according to `screen`: 1
 * workflow and request list, 2 workflow editor, 3 new request, 4 request details, 5 decision form.
 * Network work goes through loadData, which claims the shared ConditionalGate under its lock,
 * marks the UI busy and submits one task to a single-thread executor. release() tears everything
 * down once, and the two static entry points check the activity, session and base URL before
 * building and showing an instance.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.async.CallTask;
import app.bridge.DialogHelper;
import app.workflow.WorkflowClient;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one opening of the dialog. After release() sets `closed`, nothing in this
 * class clears it again, so canShow() stays false and the instance cannot be reused.
 */
public final class ApprovalDialog {
	public final Activity activity;
	public final AlertDialog alertDialog;
	/**
	 * Runs load jobs one after another. loadData calls canShow() first, and that returns false
	 * after release() has shut this executor down, so no job is submitted to the stopped executor
	 * from here.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(0));
	/**
	 * Posts work to the UI thread. refreshRunnable is posted here in show2 and removed again in
	 * release.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final String formKey;
	public final ConditionalGate session;
	public final Function translator;
	public final ConnectionPool api;
	/**
	 * Maps each view that disableTree switched off to the enabled state it had before. Identity
	 * keys keep a separate entry for every view object. setBusy(false) passes each entry to
	 * ViewEnabler and then clears the map.
	 */
	public final IdentityHashMap disabledViews = new IdentityHashMap();
	public final LinearLayout root;
	public final ImageButton backButton;
	public final TextView titleView;
	public final ImageButton refreshButton;
	public final ProgressBar progressBar;
	public final TextView statusView;
	public final LinearLayout bodyLayout;
	/**
	 * Decision drafts keyed by request key plus action, as built in selectAction. A draft is
	 * created on the first visit and reused afterwards, so typed text survives switching between
	 * actions. release passes every draft to StateResetConsumer before clearing the map.
	 */
	public final HashMap draftsByKey = new HashMap();
	/**
	 * Cleared in release together with the drafts.
	 */
	public final RequestIdTracker pendingCache = new RequestIdTracker(0);
	public final WorkflowTask refreshRunnable;
	public final ActivityLifecycleHandler lifecycleCallbacks;
	public String baseUrl;
	public JSONObject draftResponse;
	public CallTask workflowRecord;
	public ResultHandler requestPage;
	public WorkflowClient workflowDraft;
	public InboxResult approvalRequest;
	/**
	 * Selects the body that render draws: 1 list, 2 editor, 3 request, 4 details, 5 decision. It
	 * starts on the list.
	 */
	public int screen = 1;
	/**
	 * Holds an item offset, not a page index. With page 25 and 25 rows, the pager reads "26 - 50",
	 * and Previous is enabled only when page > 0.
	 */
	public int page;
	public String pendingStatus = "";
	/**
	 * Holds "approved", "rejected" or "returned" for those decisions. Any other value, ""
	 * included, is treated as a cancel in the titles and button labels.
	 */
	public String selectedAction = "";
	public String draftKey = "";
	/** The id of the response shown on the detail screen; "" when none. */
	public String responseId = "";
	public boolean reloadsFully;
	public boolean closed;
	public boolean loaded;
	/**
	 * Set only by openApprovalsById. onBack then closes the dialog from every screen except the
	 * decision form.
	 */
	public boolean readOnly;
	/**
	 * While set, the Save, Send and decision buttons are disabled and a notice tells the user to
	 * refresh.
	 */
	public boolean requestChanged;
	/**
	 * A secondary dialog. release dismisses it if it is present.
	 */
	public AlertDialog dialog;
	/**
	 * Future of the most recent load. release cancels it with interruption, and postRequest checks
	 * the interrupt flag before each call.
	 */
	public Future pendingTask;
	/**
	 * Set by reloadForKey. openApprovalsById sets it to the normalized response id before the
	 * first load.
	 */
	public String activeKey = "";
	public final ScrollView scrollView;

	/**
	 * Builds the whole view tree but shows nothing yet. Callers must follow with show2, which
	 * registers the lifecycle callbacks, attaches `root` and starts the first load.
	 */
	public ApprovalDialog(Activity activity, String formKey, String baseUrl, ConditionalGate session, Function translator, ConnectionPool api) {
		this.activity = activity;
		this.formKey = formKey;
		this.baseUrl = baseUrl;
		this.session = session;
		this.translator = translator;
		this.api = api;
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setTag("workflow-screen");
		root.setBackgroundColor(UiStyles.surfaceColor);
		LinearLayout row = createRow();
		row.setPadding(UiStyles.dp(activity, 12), UiStyles.dp(activity, 6), UiStyles.dp(activity, 12), UiStyles.dp(activity, 4));
		backButton = createIconButton(R.drawable.ic_dw_back, new WorkflowTask(this, 5), "Back");
		row.addView(backButton, buttonParams());
		titleView = createText("", 18, true);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1 lets the title take all the space between the icon buttons. Long
		// titles are cut to two lines with an ellipsis.
		row.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
		refreshButton = createIconButton(R.drawable.ic_dw_refresh, new WorkflowTask(this, 9), "Refresh");
		row.addView(refreshButton, buttonParams());
		row.addView(createIconButton(R.drawable.ic_dw_close, new WorkflowTask(this, 11), "Close"), buttonParams());
		root.addView(row);
		progressBar = new ProgressBar(activity, null, 16842872);
		progressBar.setIndeterminate(true);
		progressBar.setContentDescription(localize(translator, "Loading"));
		// Starts invisible rather than gone, so toggling it in setBusy does not shift the rows
		// below it.
		progressBar.setVisibility(4);
		root.addView(progressBar, new LinearLayout.LayoutParams(-1, UiStyles.dp(activity, 3)));
		statusView = createText("", 14, false);
		// Gone until showError fills it. loadData and onBack hide it again.
		statusView.setVisibility(8);
		statusView.setPadding(UiStyles.dp(activity, 16), UiStyles.dp(activity, 8), UiStyles.dp(activity, 16), UiStyles.dp(activity, 8));
		// Makes the status a live region, so accessibility services announce changes to the error
		// text.
		statusView.setAccessibilityLiveRegion(1);
		root.addView(statusView);
		bodyLayout = new LinearLayout(activity);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setTag("workflow:body");
		bodyLayout.setPadding(UiStyles.dp(activity, 16), 0, UiStyles.dp(activity, 16), UiStyles.dp(activity, 16));
		scrollView = new ScrollView(activity);
		// Stretches short content to the viewport height.
		scrollView.setFillViewport(true);
		scrollView.addView(bodyLayout, new FrameLayout.LayoutParams(-1, -2));
		// Height 0 with weight 1 gives the scroll area all the height left under the header, the
		// bar and the status line.
		root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
		alertDialog = new AlertDialog.Builder(activity).create();
		// Touches outside the dialog do not close it, so in-progress edits are not dropped by
		// accident. Key events go to DialogKeyListener with the session gate.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(new DialogKeyListener(this, session, 0));
		// Created here but posted only in show2, and removed in release.
		refreshRunnable = new WorkflowTask(this, 17);
		// Registered with the Application in show2 and unregistered in release.
		lifecycleCallbacks = new ActivityLifecycleHandler(1, activity, this);
		alertDialog.setOnDismissListener(new androidx.fragment.app.c(this, 2));
	}

	/**
	 * Appends a 1dp line with 10dp space above and below to the body.
	 */
	public final void addDivider() {
		Activity activity = this.activity;
		View v = new View(activity);
		v.setBackgroundColor(UiStyles.dividerColor);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, UiStyles.dp(activity, 1));
		p.setMargins(0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 10));
		bodyLayout.addView(v, p);
	}

	/**
	 * For each step, every id in "approverIds" first gets workflowRecord.memberName. A matching
	 * entry in the optional "approvers" array replaces that name, and the last match wins because
	 * the inner loop does not stop. Example: ids [a, b], mode "all", dueHours 24 gives "1. Review"
	 * followed by "Ann, Bo / All approvers / 24 hours". Only mode "any" reads "Any approver". A
	 * missing required key throws JSONException, which render reports in the status line.
	 */
	public final void addStageSummaries(JSONArray steps) throws JSONException {
		for (int i = 0; i < steps.length(); i++) {
			JSONObject s = steps.getJSONObject(i);
			ArrayList names = new ArrayList();
			JSONArray directory = s.optJSONArray("approvers");
			JSONArray ids = s.getJSONArray("approverIds");
			for (int j = 0; j < ids.length(); j++) {
				String id = ids.getString(j);
				String name = workflowRecord.memberName(id);
				if (directory != null) {
					for (int k = 0; k < directory.length(); k++) {
						JSONObject a = directory.getJSONObject(k);
						if (id.equals(a.getString("id"))) {
							name = a.getString("name");
						}
					}
				}
				names.add(name);
			}
			TextView title = createText(((i + 1) + ". " + s.getString("name")), 14, true);
			ViewGroup b = bodyLayout;
			b.addView(title);
			b.addView(createText(TextUtils.join(", ", names) + " / " + localize(translator, "any".equals(s.getString("mode")) ? "Any approver" : "All approvers") + " / " + s.getInt("dueHours") + " " + localize(translator, "hours"), 13, false));
		}
	}

	/**
	 * Only IllegalArgumentException and IOException messages can reach the user. Any other type,
	 * or a message that is null, empty or over 500 characters, yields the generic text. Example:
	 * an IOException "timeout" returns "timeout", while a NullPointerException returns the generic
	 * text.
	 */
	public static String errorMessage(Exception exception, String secret) {
		String detail;
		if (!(exception instanceof IllegalArgumentException) && !(exception instanceof IOException)) {
			detail = null;
		} else {
			detail = exception.getMessage();
		}
		// Messages that would reveal the base URL are replaced by the generic text.
		return detail != null && !detail.isEmpty() && detail.length() <= 500 ? secret != null && !secret.isEmpty() && detail.contains(secret) ? "Could not load or save approvals. Your draft is kept; retry or refresh." : detail : "Could not load or save approvals. Your draft is kept; retry or refresh.";
	}

	/**
	 * LinearLayout is horizontal by default, so the returned row lays its children out side by
	 * side.
	 */
	public final LinearLayout createRow() {
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(16);
		return row;
	}

	/**
	 * On true, the bar is shown and the body subtree plus the back and refresh buttons are
	 * disabled, each view's prior state recorded first. The close button is left alone, so the
	 * user can always leave. On false, the recorded states are restored rather than everything
	 * being enabled, so a Previous button that was disabled at page 0 stays disabled.
	 */
	public final void setBusy(boolean value) {
		int i = value ? 0 : 4;
		progressBar.setVisibility(i);
		if (value) {
			disableTree(bodyLayout);
			disableTree(backButton);
			disableTree(refreshButton);
		} else {
			ViewEnabler enabler = new ViewEnabler(0);
			disabledViews.forEach(enabler);
			disabledViews.clear();
		}
	}

	/**
	 * Does nothing once the screen can no longer show. The message is sanitized first and then
	 * translated, so the translator only sees English keys or server text.
	 */
	public final void showError(Exception exception) {
		if (canShow()) {
			String m = errorMessage(exception, baseUrl);
			m = localize(translator, m);
			statusView.setText(m);
			statusView.setVisibility(0);
		}
	}

	/**
	 * The localized description serves as both the content description and the tooltip. Clicks are
	 * routed through ActionClickListener4 with the given callback.
	 */
	public final ImageButton createIconButton(int drawableRes, Runnable callback, String description) {
		int tint = UiStyles.textColor;
		ImageButton b = UiStyles.createIconButton(activity, drawableRes, tint, localize(translator, description), false);
		b.setTooltipText(localize(translator, description));
		b.setOnClickListener(new ActionClickListener4(this, callback, 2));
		return b;
	}

	/**
	 * Icon buttons get a 48dp square.
	 */
	public final LinearLayout.LayoutParams buttonParams() {
		Activity activity = this.activity;
		return new LinearLayout.LayoutParams(UiStyles.dp(activity, 48), UiStyles.dp(activity, 48));
	}

	public final TextView createText(String text, int size, boolean bold) {
		int color = UiStyles.textColor;
		Activity activity = this.activity;
		TextView view = UiStyles.createLabel(activity, text, size, color, bold ? 1 : 0);
		view.setPadding(0, UiStyles.dp(activity, 5), 0, UiStyles.dp(activity, 5));
		return view;
	}

	/**
	 * Has a side effect: when the gate reports inactive or the activity is finishing or destroyed,
	 * it dismisses and releases the screen before returning false. Any render or load path that
	 * calls it may therefore close the dialog.
	 */
	public final boolean canShow() {
		if (closed) {
			return false;
		}
		if (session.evaluateSupplierLocked() && !activity.isFinishing() && !activity.isDestroyed()) {
			return true;
		}
		dismissScreen();
		return false;
	}

	/**
	 * Null and JSON null become the localized "No response". Arrays are formatted element by
	 * element and joined with ", ". A scalar is matched against the "id" of each option and
	 * replaced by its "label", else its "text", else the raw value. Example: value 2 with options
	 * [{id:"2",label:"Yes"}] gives "Yes", and ["a","b"] with no options gives "a, b".
	 */
	public final String formatAnswer(JSONObject question, Object value) throws JSONException {
		if (value != null && value != JSONObject.NULL) {
			if (value instanceof JSONArray) {
				ArrayList list = new ArrayList();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					list.add(formatAnswer(question, array.get(i)));
				}
				String joined = TextUtils.join(", ", list);
				return joined;
			}
			JSONArray options = question.optJSONArray("options");
			if (options != null) {
				for (int i2 = 0; i2 < options.length(); i2++) {
					JSONObject option = options.optJSONObject(i2);
					if (option != null && String.valueOf(value).equals(option.optString("id"))) {
						String label = option.optString("label", option.optString("text", String.valueOf(value)));
						return label;
					}
				}
			}
			String string = String.valueOf(value);
			return string;
		}
		String noResponse = localize(translator, "No response");
		return noResponse;
	}

	/**
	 * Returns English keys that callers pass to localize. "pending" and any unknown status both
	 * map to "Pending".
	 */
	public static String statusLabel(String status) {
		switch (status) {
			case "rejected":
				return "Rejected";
			case "returned":
				return "Returned";
			case "submitted":
				return "Submitted";
			case "cancelled":
				return "Cancelled";
			case "approved":
				return "Approved";
			default:
				return "Pending";
		}
	}

	/**
	 * The icon is picked from the English label. Labels containing "workflow" or "approvers" get
	 * the edit icon, labels starting with "Add" get add, those starting with "Reject" or "Cancel"
	 * get close, and all others get the check icon. Example: "Choose approvers" gets edit, and
	 * "Send for approval" gets check. The tag uses the untranslated label, so it stays the same in
	 * every language.
	 */
	public final Button createActionButton(String label, Runnable callback) {
		int icon = !label.contains("workflow") && !label.contains("approvers") ? label.startsWith("Add") ? R.drawable.ic_dw_add : !label.startsWith("Reject") && !label.startsWith("Cancel") ? R.drawable.ic_dw_check : R.drawable.ic_dw_close : R.drawable.ic_dw_edit;
		String localized = localize(translator, label);
		int primary = UiStyles.accentColor;
		Button button = UiStyles.createTextButton(activity, localized, icon, primary, 48);
		button.setTag("workflow:action:" + label);
		button.setOnClickListener(new ActionClickListener4(this, callback, 2));
		return button;
	}

	/**
	 * release() returns early once `closed` is set, so calling this again, or after the dismiss
	 * listener runs, does no further teardown.
	 */
	public final void dismissScreen() {
		alertDialog.dismiss();
		release();
	}

	/**
	 * Parses an ISO-8601 date-time with offset and converts it to the device time zone. It then
	 * formats it with a medium date and short time in the default locale. Any parse failure,
	 * including the empty string that optString returns for a missing key, shows "Date
	 * unavailable".
	 */
	public final String formatDate(String value) {
		try {
			OffsetDateTime asDateTime = OffsetDateTime.parse(value);
			return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).format(asDateTime.atZoneSameInstant(ZoneId.systemDefault()));
		} catch (RuntimeException e) {
			return localize(translator, "Date unavailable");
		}
	}

	/**
	 * Depth-first over the subtree. Each view's state is recorded before it is disabled, so
	 * setBusy(false) can restore it exactly.
	 */
	public final void disableTree(View view) {
		disabledViews.put(view, view.isEnabled());
		view.setEnabled(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				disableTree(group.getChildAt(i));
			}
		}
	}

	/**
	 * With no translator, the text is returned unchanged. A translator result that is null or
	 * empty, or a RuntimeException thrown by the translator, also falls back to the input. A
	 * non-String result triggers a ClassCastException and takes the same fallback.
	 */
	public static String localize(Function translator, String value) {
		String actual;
		if (translator == null) {
			actual = value;
		} else {
			actual = null;
			try {
				actual = (String) translator.apply(value);
			} catch (RuntimeException e) {
			}
		}
		return actual == null || actual.isEmpty() ? value : actual;
	}

	/** Back in the foreground: a still-open screen is drawn again from the state it kept. */
	public final void resume() {
		if (canShow() && alertDialog.isShowing()) {
			render();
		}
	}

	/**
	 * Runs only once because of `closed`. Under the gate's lock it cancels the gate, frees the
	 * load slot and bumps the token, so the token differs from the one a running load claimed. It
	 * then stops the queued refresh, the secondary dialog, the pending future and the executor.
	 * Finally it drops the lifecycle hook, drafts, caches, views and references.
	 */
	public final void release() {
		if (closed) {
			return;
		}
		closed = true;
		ConditionalGate session = this.session;
		synchronized (session) {
			session.cancelled = true;
			session.ready = false;
			session.token += 1L;
		}
		mainHandler.removeCallbacks(refreshRunnable);
		Dialog dialog2 = dialog;
		if (dialog2 != null) {
			dialog2.dismiss();
		}
		Future future = pendingTask;
		if (future != null) {
			future.cancel(true);
		}
		executor.shutdownNow();
		activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		draftsByKey.values().forEach(new StateResetConsumer(0));
		draftsByKey.clear();
		pendingCache.entries.clear();
		// The draft's tracker and stage list are cleared before the reference is dropped.
		if (workflowDraft != null) {
			((RequestIdTracker) workflowDraft.target).entries.clear();
			((ArrayList) workflowDraft.state).clear();
			workflowDraft.data = "";
		}
		bodyLayout.removeAllViews();
		statusView.setText("");
		disabledViews.clear();
		baseUrl = "";
		workflowRecord = null;
		requestPage = null;
		approvalRequest = null;
		workflowDraft = null;
		draftResponse = null;
		pendingStatus = "";
	}

	/**
	 * The content is set after show(), so `root` replaces the AlertDialog's own layout. The first
	 * render runs while workflowRecord is still null, which leaves the body empty until loadData's
	 * callback supplies data.
	 */
	public final void show2(boolean refreshWorkflow) {
		activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		AlertDialog alertDialog = this.alertDialog;
		alertDialog.show();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		LinearLayout root = this.root;
		alertDialog.setContentView(root, params);
		JsonUtils.applyDialogStyle(alertDialog, root, UiStyles.surfaceColor);
		mainHandler.post(refreshRunnable);
		render();
		loadData(false, new FormOpenHandler(this, 3), new FormUpdateHandler(this, refreshWorkflow, 0));
	}

	/**
	 * Does nothing while the gate reports isActive(). A read-only dialog closes from every screen
	 * except the decision form. The list screen closes, and the decision form returns to the
	 * details. The editor, request and details screens return to the list and reload the current
	 * offset.
	 */
	public final void onBack() {
		if (canShow() && !session.isActive()) {
			if (readOnly && screen != 5) {
				dismissScreen();
				return;
			}
			if (screen == 1) {
				dismissScreen();
				return;
			}
			statusView.setVisibility(8);
			if (screen == 5) {
				screen = 4;
				render();
				return;
			}
			screen = 1;
			render();
			loadPage(page);
		}
	}

	/**
	 * Clears and rebuilds the body on every call, so all views and listeners come from the state
	 * fields. The back button is invisible on the list. An exception from a screen builder goes to
	 * the status line, and the views added before the throw stay in place. The view then scrolls
	 * to the top.
	 */
	public final void render() {
		if (!canShow()) {
			return;
		}
		ViewGroup b = bodyLayout;
		b.removeAllViews();
		backButton.setVisibility(screen == 1 ? 4 : 0);
		String m = screen == 2 ? "Edit workflow" : screen == 3 ? "Request approval" : screen == 5 ? approvalActionTitle() : screen == 1 ? "Workflow" : "Approval request";
		m = localize(translator, m);
		titleView.setText(m);
		try {
			if (screen == 1) {
				renderWorkflow();
			} else if (screen == 2) {
				renderEditor();
			} else if (screen == 3) {
				renderRequest();
			} else if (screen == 4) {
				renderApprovalDetails();
			} else {
				renderDecision();
			}
		} catch (Exception exception) {
			showError(exception);
		}
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Uses the same mapping as the decision button label in renderDecision, so the title matches
	 * the button.
	 */
	private String approvalActionTitle() {
		switch (selectedAction) {
			case "rejected":
				return "Reject";
			case "returned":
				return "Return for correction";
			case "approved":
				return "Approve and sign";
			default:
				return "Cancel request";
		}
	}

	/**
	 * workflowRecord.callback holds the process JSON, or null when none is set up. The edit button
	 * appears only when workflowRecord.flag is set. Per request, the zero-based current_step is
	 * shown as stage current_step + 1. Example: current_step 1 with step_count 3 gives "2 / 3". A
	 * missing or smaller step_count makes the total equal the stage number, so the bar shows full.
	 */
	public final void renderWorkflow() throws JSONException {
		if (workflowRecord == null) {
			return;
		}
		JSONObject process = (JSONObject) workflowRecord.callback;
		Function translation = translator;
		ViewGroup container = bodyLayout;
		Activity activity = this.activity;
		if (process == null) {
			container.addView(JsonUtils.createEmptyState(activity, localize(translation, "No workflow configured"), localize(translation, "No approval stages yet.")));
		} else {
			container.addView(createText(process.getString("name"), 17, true));
			container.addView(createText(process.getJSONArray("steps").length() + " " + localize(translation, "stages") + " | " + localize(translation, "Revision") + " " + process.getInt("revision"), 12, false));
			container.addView(createActionButton("Request approval for my response", new WorkflowTask(this, 1)));
		}
		if (workflowRecord.flag) {
			container.addView(createActionButton(workflowRecord.callback == null ? "Set up workflow" : "Edit workflow", new WorkflowTask(this, 2)));
		}
		addDivider();
		// The empty state appears when no page is loaded or the page has no rows. The pager is
		// added only when a page object exists.
		if (requestPage == null || ((ArrayList) requestPage.owner).isEmpty()) {
			container.addView(JsonUtils.createEmptyState(activity, localize(translation, "No approval requests"), localize(translation, "Start from a submitted form response when you are ready.")));
		}
		if (requestPage != null) {
			for (Object oreq : (ArrayList) requestPage.owner) {
				JSONObject req = (JSONObject) oreq;
				LinearLayout row = JsonUtils.createCard(activity);
				row.setPadding(UiStyles.dp(activity, 10), UiStyles.dp(activity, 8), UiStyles.dp(activity, 10), UiStyles.dp(activity, 8));
				int stepNumber = req.getInt("current_step") + 1;
				String workflowLabel = req.getString("workflow_name");
				int totalSteps = Math.max(stepNumber, req.optInt("step_count", stepNumber));
				LinearLayout progress = new LinearLayout(activity);
				progress.setOrientation(LinearLayout.VERTICAL);
				progress.setPadding(0, UiStyles.dp(activity, 4), 0, UiStyles.dp(activity, 8));
				int stepMax = Math.max(1, totalSteps);
				int stepDone = Math.max(0, Math.min(stepNumber, stepMax));
				progress.addView(UiStyles.createLabel(activity, workflowLabel + "  \u00b7  " + stepDone + " / " + stepMax, 12, UiStyles.mutedTextColor, 0));
				ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
				bar.setMax(stepMax);
				bar.setProgress(stepDone);
				bar.setIndeterminate(false);
				bar.setProgressTintList(ColorStateList.valueOf(UiStyles.accentColor));
				bar.setProgressBackgroundTintList(ColorStateList.valueOf(UiStyles.dividerColor));
				LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, UiStyles.dp(activity, 6));
				barParams.topMargin = UiStyles.dp(activity, 6);
				progress.addView(bar, barParams);
				row.addView(progress);
				row.addView(createText(req.getString("initiator_name") + " \u00b7 " + localize(translation, statusLabel(req.getString("status"))), 14, true));
				row.addView(JsonUtils.createMetaLine(activity, JsonUtils.joinMeta(new String[] {
						localize(translation, "Stage") + " " + stepNumber, formatDate(req.optString("due_at"))
				})));
				row.setMinimumHeight(UiStyles.dp(activity, 64));
				row.setFocusable(true);
				row.setTag("workflow:request:" + req.getString("id"));
				row.setBackground(UiStyles.createRippleBackground(activity, UiStyles.surfaceColor, 8));
				// The row click passes this request's JSON to ActionClickListener4.
				row.setOnClickListener(new ActionClickListener4(this, req, 1));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
				lp.bottomMargin = UiStyles.dp(activity, 8);
				container.addView(row, lp);
			}
			LinearLayout.LayoutParams b4 = new LinearLayout.LayoutParams(0, -2, 1);
			LinearLayout pager = createRow();
			View prev = createIconButton(R.drawable.ic_dw_back, new WorkflowTask(this, 3), "Previous page");
			prev.setEnabled(page > 0);
			pager.addView(prev, buttonParams());
			String label;
			if (((ArrayList) requestPage.owner).isEmpty()) {
				label = "0";
			} else {
				label = (page + 1) + " - " + (page + ((ArrayList) requestPage.owner).size());
			}
			TextView status = createText(label, 13, false);
			status.setGravity(17);
			pager.addView(status, b4);
			View next = createIconButton(R.drawable.ic_dw_forward, new WorkflowTask(this, 4), "Next page");
			// Next needs requestPage.flag and an offset no higher than 4975 (4975 + 25 = 5000).
			// Example: at offset 4975 Next stays enabled, and at 4980 it is disabled.
			next.setEnabled(requestPage.flag && page + 25 <= 5000);
			pager.addView(next, buttonParams());
			container.addView(pager);
		}
	}

	/**
	 * Passes the target offset to DirectoryPageLoader for both the background job and the
	 * callback.
	 */
	public final void loadPage(int newPage) {
		loadData(false, new DirectoryPageLoader(this, newPage), new DirectoryPageLoader(this, newPage));
	}

	/**
	 * Draws only when a draft exists and workflowRecord.flag permits editing. When requestChanged
	 * is set, the draft revision is compared with the server revision. If they are equal, only
	 * "refresh required" is shown. If they differ, the current process is listed and "Use current
	 * revision with my draft" is offered. Example: draft revision 3 against server revision 4
	 * shows name, "4", the stage summaries and that button.
	 */
	public final void renderEditor() throws JSONException {
		if (workflowDraft == null || workflowRecord == null || !workflowRecord.flag) {
			return;
		}
		Activity activity = this.activity;
		addTextInput("Workflow name", (String) workflowDraft.data, false, false, new ResultConsumer2(this, 0));
		Function translation = translator;
		String buf = localize(translation, "Revision") + " " + workflowDraft.revision;
		TextView keyView = createText(buf, 12, false);
		ViewGroup container = bodyLayout;
		container.addView(keyView);
		if (requestChanged) {
			JSONObject process = (JSONObject) workflowRecord.callback;
			int currentRevision = process == null ? 0 : process.getInt("revision");
			String mainNoticeText = "The process changed. Review the latest process before replacing it.";
			if (currentRevision == workflowDraft.revision) {
				mainNoticeText = "Process changed. Refresh required.";
			}
			container.addView(createText(localize(translation, mainNoticeText), 14, true));
			if (currentRevision != workflowDraft.revision && workflowRecord.callback != null) {
				JSONObject current = (JSONObject) workflowRecord.callback;
				addField("Current process", current.getString("name"), true);
				addField("Current revision", Integer.toString(currentRevision), true);
				addStageSummaries(((JSONObject) workflowRecord.callback).getJSONArray("steps"));
			}
			if (currentRevision != workflowDraft.revision) {
				container.addView(createActionButton("Use current revision with my draft", new WorkflowTask(this, 6)));
			}
		}
		// Up is disabled on the first stage and down on the last. Remove needs more than one
		// stage, so the editor cannot delete the last one.
		for (int i = 0; i < ((ArrayList) workflowDraft.state).size(); i++) {
			FilterCriteria stage = (FilterCriteria) ((ArrayList) workflowDraft.state).get(i);
			addDivider();
			LinearLayout header = createRow();
			header.addView(createText(localize(translation, "Stage") + " " + (i + 1), 15, true), new LinearLayout.LayoutParams(0, -2, 1));
			View up = createIconButton(R.drawable.ic_dw_forward, new ListItemMover(this, i, 0), "Move stage up");
			up.setRotation(-90.0F);
			up.setEnabled(i > 0);
			header.addView(up, buttonParams());
			View down = createIconButton(R.drawable.ic_dw_forward, new ListItemMover(this, i, 1), "Move stage down");
			down.setRotation(90.0F);
			down.setEnabled(i < ((ArrayList) workflowDraft.state).size() - 1);
			header.addView(down, buttonParams());
			View delete = createIconButton(R.drawable.ic_dw_delete, new ListItemMover(this, i, 2), "Remove stage");
			delete.setEnabled(((ArrayList) workflowDraft.state).size() > 1);
			header.addView(delete, buttonParams());
			container.addView(header);
			addTextInput("Stage name", stage.query, false, false, new StringFieldSetter(stage, 0));
			RadioGroup selector = new RadioGroup(activity);
			// Large font scales stack the choices vertically.
			boolean stacked = activity.getResources().getConfiguration().fontScale > 1.3F;
			selector.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			RadioButton all = createRadio("All approvers");
			RadioButton any = createRadio("Any approver");
			selector.addView(all);
			selector.addView(any);
			if (stacked) {
				all.setLayoutParams(new RadioGroup.LayoutParams(-1, -2));
				any.setLayoutParams(new RadioGroup.LayoutParams(-1, -2));
			}
			// Only "all" checks All approvers, and every other mode checks Any approver.
			// addStageSummaries defaults the other way, reading everything except "any" as All.
			selector.check("all".equals(stage.range) ? all.getId() : any.getId());
			selector.setOnCheckedChangeListener(new RadioSelectionListener(stage, all));
			container.addView(selector);
			container.addView(createActionButton("Choose approvers", new ScheduledTask(this, stage, 1)));
			ArrayList names = new ArrayList();
			Iterator it = stage.selectedIds.iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				names.add(workflowRecord.memberName(id));
			}
			TextView ap;
			if (names.isEmpty()) {
				ap = createText(localize(translation, "No approvers selected"), 14, false);
			} else {
				ap = createText(TextUtils.join(", ", names), 14, false);
			}
			container.addView(ap);
			// Hours are kept as text in stage.hours, and the numeric input only limits what can be
			// typed.
			addTextInput("Deadline after stage starts (hours)", stage.hours, false, true, new StringFieldSetter(stage, 1));
		}
		View add = createActionButton("Add stage", new WorkflowTask(this, 7));
		// Adding stops at 8 stages.
		add.setEnabled(((ArrayList) workflowDraft.state).size() < 8);
		container.addView(add);
		View save = createActionButton("Save workflow", new WorkflowTask(this, 8));
		// Saving is blocked until the user resolves the revision conflict shown above.
		save.setEnabled(!requestChanged);
		container.addView(save);
	}

	/**
	 * The generated id is what RadioGroup.check needs. Width 0 with weight 1 splits a horizontal
	 * row evenly, and the stacked case replaces these params with full width.
	 */
	public final RadioButton createRadio(String label) {
		Activity activity = this.activity;
		RadioButton radio = new RadioButton(activity);
		radio.setId(View.generateViewId());
		radio.setText(localize(translator, label));
		radio.setTextColor(UiStyles.textColor);
		radio.setMinHeight(UiStyles.dp(activity, 48));
		radio.setLayoutParams(new RadioGroup.LayoutParams(0, -2, 1));
		return radio;
	}

	/**
	 * Draws nothing unless a response draft and a configured process are both loaded. The send
	 * button is disabled while requestChanged is set.
	 */
	public final void renderRequest() throws JSONException {
		if (draftResponse == null || workflowRecord == null) {
			return;
		}
		JSONObject process = (JSONObject) workflowRecord.callback;
		if (process == null) {
			return;
		}
		TextView title = createText(process.getString("name"), 16, true);
		ViewGroup b = bodyLayout;
		b.addView(title);
		addStageSummaries(((JSONObject) workflowRecord.callback).getJSONArray("steps"));
		addDivider();
		addSubmission(draftResponse);
		View send = createActionButton("Send for approval", new WorkflowTask(this, 10));
		send.setEnabled(!requestChanged);
		b.addView(send);
	}

	/**
	 * Needs the draft that selectAction created under draftKey. Every input writes back into that
	 * SessionState through its setter, so a re-render keeps the note, typed name, drawn strokes in
	 * d.buffer and the consent box in d.active. The signer block appears only for "approved".
	 */
	public final void renderDecision() throws JSONException {
		if (approvalRequest == null) {
			return;
		}
		SessionState d = (SessionState) draftsByKey.get(draftKey);
		if (d == null) {
			return;
		}
		Activity activity = this.activity;
		ViewGroup b = bodyLayout;
		Function translation = translator;
		if (requestChanged) {
			b.addView(createText(localize(translation, "This request changed. Refresh and review the submitted record again."), 14, true));
		}
		addSubmission(((JSONObject) approvalRequest.detail).getJSONObject("snapshot"));
		String fieldKey = "Source SHA-256";
		String fieldValue = ((JSONObject) approvalRequest.detail).getString("source_hash");
		addField(fieldKey, fieldValue, true);
		String txt = "approved".equals(selectedAction) ? "Note (optional)" : "Reason";
		String existing = d.label;
		addTextInput(txt, existing, true, false, new StringFieldSetter2(d, 0));
		if ("approved".equals(selectedAction)) {
			addField("Signing as", workflowRecord.memberName((String) approvalRequest.signerId), true);
			addTextInput("Type your display name", d.text, false, false, new StringFieldSetter2(d, 1));
			b.addView(createText(localize(translation, "Hand-drawn mark (optional)"), 13, true));
			SignatureView pad = new SignatureView(this, d.buffer, null);
			b.addView(pad, new LinearLayout.LayoutParams(-1, UiStyles.dp(activity, 176)));
			View clear = createIconButton(R.drawable.ic_dw_delete, new ScheduledTask(d, pad, false, 2), "Clear hand-drawn mark");
			b.addView(clear, buttonParams());
			CheckBox consent = new CheckBox(activity);
			consent.setText(localize(translation, "I approve this submitted record and consent to record my sign-off."));
			consent.setTextColor(UiStyles.textColor);
			consent.setChecked(d.active);
			consent.setMinHeight(UiStyles.dp(activity, 48));
			consent.setOnCheckedChangeListener(new CheckedChangeListener2(d, 1));
			b.addView(consent);
		}
		String decisionActionLabel;
		switch (selectedAction) {
			case "rejected":
				decisionActionLabel = "Reject";
				break;
			case "returned":
				decisionActionLabel = "Return for correction";
				break;
			case "approved":
				decisionActionLabel = "Approve and sign";
				break;
			default:
				decisionActionLabel = "Cancel request";
				break;
		}
		View action = createActionButton(decisionActionLabel, new WorkflowTask(this, 16));
		action.setEnabled(!requestChanged);
		b.addView(action);
	}

	/**
	 * The stage total shown is at least 1, even for an empty step list. The current stage's number
	 * is drawn in the accent color. Stage labels come from getStageDecisionLabel, which throws for
	 * an index outside the steps array.
	 */
	public final void renderApprovalDetails() throws JSONException {
		if (approvalRequest == null) {
			return;
		}
		Activity activity = this.activity;
		JSONObject detail = (JSONObject) approvalRequest.detail;
		int current = detail.getInt("current_step");
		JSONArray steps = detail.getJSONArray("steps");
		int totalSteps = Math.max(1, steps.length());
		TextView title = createText(detail.getString("workflow_name"), 17, true);
		ViewGroup b = this.bodyLayout;
		b.addView(title);
		Function translation = this.translator;
		String args = detail.getString("status");

		b.addView(createText(localize(translation, statusLabel(args)) + " | " + localize(translation, "Stage") + " " + (current + 1) + " / " + totalSteps, 14, true));
		addField("Requested by", detail.getString("initiator_name"), true);
		if ("pending".equals(detail.getString("status"))) {
			addField("Due", formatDate(detail.optString("due_at")), true);
		}
		addDivider();
		b.addView(createText(localize(translation, "Approval stages"), 15, true));
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			LinearLayout row = createRow();
			row.setGravity(48);
			TextView number = createText(Integer.toString(i + 1), 14, true);
			number.setGravity(17);
			number.setTextColor(i == current ? UiStyles.accentColor : UiStyles.mutedTextColor);
			row.addView(number, new LinearLayout.LayoutParams(UiStyles.dp(activity, 32), -2));
			LinearLayout body = new LinearLayout(activity);
			body.setOrientation(LinearLayout.VERTICAL);
			body.addView(createText(step.getString("name") + " | " + localize(translation, getStageDecisionLabel(i)), 14, true));
			ArrayList names = new ArrayList();
			JSONArray approvers = step.getJSONArray("approvers");
			for (int j = 0; j < approvers.length(); j++) {
				names.add(approvers.getJSONObject(j).getString("name"));
			}
			body.addView(createText(TextUtils.join(", ", names), 13, false));
			StringBuilder rule = new StringBuilder(localize(translation, "any".equals(step.getString("mode")) ? "Any approver" : "All approvers")).append(" | ");
			// Distinct approvers who signed off on this stage.
			HashSet signers = new HashSet();
			JSONArray decisions = (JSONArray) approvalRequest.decisions;
			for (int j = 0; j < decisions.length(); j++) {
				JSONObject decision = decisions.getJSONObject(j);
				if (decision.getInt("stage_index") == i && "approved".equals(decision.getString("decision"))) {
					signers.add(decision.getString("actor_id"));
				}
			}
			rule.append(signers.size()).append(" / ").append(approvers.length()).append(" ").append(localize(translation, "signed"));
			body.addView(createText(rule.toString(), 12, false));
			row.addView(body, new LinearLayout.LayoutParams(0, -2, 1));
			DialogHelper.addView(-1, -2, b, row);
		}
		if (!approvalRequest.sourceMatches) {
			b.addView(createText(localize(translation, "Source response changed. Submit a new approval request."), 14, true));
		}
		// Decision buttons need an unchanged request and JsonUtils.canDecide. Cancel depends only
		// on JsonUtils.canCancel, so it can appear even while requestChanged is set.
		if (!requestChanged && JsonUtils.canDecide(approvalRequest, workflowRecord)) {
			b.addView(createActionButton("Approve and sign", new WorkflowTask(this, 12)));
			b.addView(createActionButton("Return for correction", new WorkflowTask(this, 13)));
			b.addView(createActionButton("Reject", new WorkflowTask(this, 14)));
		}
		if (JsonUtils.canCancel(approvalRequest)) {
			b.addView(createActionButton("Cancel request", new WorkflowTask(this, 15)));
		}
		addDivider();
		b.addView(createText(localize(translation, "Submitted record"), 15, true));
		addSubmission(detail.getJSONObject("snapshot"));
		String text = "Source SHA-256";
		addField(text, detail.getString("source_hash"), true);
		String str2 = "Version";
		addField(str2, Integer.toString(detail.getInt("version")), true);
		addDivider();
		b.addView(createText(localize(translation, "History"), 16, true));
		// Lists every decision in stored order, each with its optional note and signature,
		// followed by a divider.
		for (int i2 = 0; i2 < ((JSONArray) approvalRequest.decisions).length(); i2++) {
			JSONObject entry = ((JSONArray) approvalRequest.decisions).getJSONObject(i2);
			b.addView(createText(entry.getString("actor_name") + " / " + localize(translation, statusLabel(entry.getString("decision"))), 14, true));
			b.addView(createText(localize(translation, "Stage") + " " + (entry.getInt("stage_index") + 1) + " / " + formatDate(entry.optString("created_at")), 12, false));
			if (!entry.optString("note").isEmpty()) {
				b.addView(createText(entry.getString("note"), 14, false));
			}
			JSONObject signature = entry.optJSONObject("signature");
			if (signature != null) {
				addField("Signed by", signature.optString("name"), true);
				JSONArray strokes = signature.optJSONArray("strokes");
				if (strokes != null && strokes.length() > 0) {
					// Strokes pass through JsonUtils.checkSignature before they are drawn.
					// Anything it throws ends the render and goes to the status line.
					JsonUtils.checkSignature(signature.getString("name"), signature.optBoolean("consent"), strokes);
					b.addView(new SignatureView(this, null, strokes), new LinearLayout.LayoutParams(-1, UiStyles.dp(activity, 140)));
				}
			}
			addDivider();
		}
	}

	/**
	 * The key is requestKey plus the action, so each request and action pair keeps its own draft.
	 * selectedAction, draftKey and screen change only after the key is built, so a failure leaves
	 * the previous screen as it was.
	 */
	public final void selectAction(String action) {
		String key;
		try {
			key = JsonUtils.requestKey(approvalRequest) + action;
		} catch (JSONException malformed) {
			// A request without its current step cannot hold a decision draft.
			showError(malformed);
			return;
		}
		selectedAction = action;
		draftKey = key;
		HashMap hashMap = draftsByKey;
		if (!hashMap.containsKey(draftKey)) {
			hashMap.put(draftKey, new SessionState());
		}
		screen = 5;
		render();
	}

	/**
	 * Text is set before the watcher is attached, so filling in the initial value does not call
	 * onChange. Saving is disabled so the view system does not restore stale text over `initial`
	 * when render rebuilds the fields. The label is linked to the field for accessibility. Numeric
	 * fields switch to a number input type, and multi fields get 3 to 8 lines instead of 1 to 3.
	 */
	public final void addTextInput(String label, String initial, boolean multi, boolean numeric, Consumer onChange) {
		Function translation = translator;
		TextView labelView = createText(localize(translation, label), 13, true);
		EditText editText = new EditText(activity);
		editText.setId(View.generateViewId());
		labelView.setLabelFor(editText.getId());
		editText.setSaveEnabled(false);
		editText.setTextColor(UiStyles.textColor);
		editText.setTextSize(15.0F);
		editText.setText(initial);
		editText.setGravity(8388659);
		editText.setInputType(numeric ? 2 : 131073);
		editText.setMinLines(multi ? 3 : 1);
		editText.setMaxLines(multi ? 8 : 3);
		editText.setContentDescription(localize(translation, label));
		editText.addTextChangedListener(new InputWatcher(this, onChange, 0));
		ViewGroup b = bodyLayout;
		b.addView(labelView);
		b.addView(editText, new LinearLayout.LayoutParams(-1, -2));
	}

	/**
	 * For each question, every answer is scanned, and the last answer whose questionId matches
	 * wins. A question with no answer gets null, which formatAnswer shows as "No response".
	 * Prompts come from the data and are passed unlocalized.
	 */
	public final void addSubmission(JSONObject snapshot) throws JSONException {
		ViewGroup b = bodyLayout;
		String text = snapshot.getString("title");
		TextView label = createText(text, 16, true);
		b.addView(label);
		String str2 = "respondentName";
		addField("Respondent", snapshot.optString(str2), true);
		addField("Submitted", formatDate(snapshot.optString("submittedAt")), true);
		JSONArray questions = snapshot.getJSONArray("questions");
		JSONArray answers = snapshot.getJSONArray("answers");
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.getJSONObject(i);
			Object value = null;
			int i2 = 0;
			while (i2 < answers.length()) {
				if (question.getString("id").equals(answers.getJSONObject(i2).getString("questionId"))) {
					value = answers.getJSONObject(i2).opt("value");
				}
				i2++;
			}
			addField(question.getString("prompt"), formatAnswer(question, value), false);
		}
	}

	/**
	 * The value is selectable so it can be copied, for example the source hash.
	 */
	public final void addField(String label, String value, boolean localizeLabel) {
		ViewGroup b = bodyLayout;
		TextView labelView = createText(localizeLabel ? localize(translator, label) : label, 13, true);
		b.addView(labelView);
		TextView valueView = createText(value, 14, false);
		valueView.setTextIsSelectable(true);
		b.addView(valueView);
	}

	/**
	 * Stages before the current one read "Approved". Later stages read "Not started" while the
	 * request is pending, and "Not reached" otherwise. The current stage follows the status.
	 * Example: current 1 with status "rejected" gives Approved, Rejected, Not reached.
	 */
	private String getStageDecisionLabel(int i) throws JSONException {
		JSONObject request = (JSONObject) approvalRequest.detail;
		int current = request.getInt("current_step");
		JsonUtils.checkArgument("Invalid approval stage.", i >= 0 && i < ((JSONObject) approvalRequest.detail).getJSONArray("steps").length());
		if (i < current) {
			return "Approved";
		}
		String status = ((JSONObject) approvalRequest.detail).getString("status");
		if (i > current) {
			String m = "pending".equals(status) ? "Not started" : "Not reached";
			return m;
		}
		switch (status) {
			case "rejected":
				return "Rejected";
			case "returned":
				return "Returned";
			case "cancelled":
				return "Cancelled";
			case "approved":
				return "Approved";
			default:
				return "In progress";
		}
	}

	/**
	 * Refuses to call out once the gate is inactive or the worker thread was interrupted, as
	 * release's cancel(true) does. The IllegalStateException is neither IllegalArgumentException
	 * nor IOException, so errorMessage shows the generic text for it.
	 */
	public final JSONObject postRequest(String endpoint, JSONObject body) throws IOException, JSONException {
		if (!session.evaluateSupplierLocked() || Thread.currentThread().isInterrupted()) {
			throw new IllegalStateException("Session ended.");
		}
		return ChatUtils.callFormsApi(baseUrl, endpoint, body, new ConnectionPool(11));
	}

	/**
	 * activeKey changes even when loadData declines to start because another load holds the gate.
	 */
	public final void reloadForKey(String requestId) {
		activeKey = requestId;
		loadData(false, new ApprovalLoadCallback(this, requestId), new ApprovalLoadCallback(this, requestId));
	}

	/**
	 * Returns silently when the screen cannot show, when another load still holds the slot, or
	 * when the gate's supplier is false. Otherwise it hides the old error, disables the UI and
	 * hands the job, the claimed token, the force flag and the callback to DeferredTask2 on the
	 * executor.
	 */
	public final void loadData(boolean forceRefresh, JsonCall job, JsonCallback callback) {
		if (!canShow()) {
			return;
		}
		ConditionalGate session = this.session;
		long token;
		// Only one load runs at a time; each claimed load gets the next generation number.
		synchronized (session) {
			if (!session.ready && session.evaluateSupplierLocked()) {
				session.ready = true;
				token = session.token + 1L;
				session.token = token;
			} else {
				token = -1L;
			}
		}
		if (token < 0L) {
			return;
		}
		statusView.setVisibility(8);
		setBusy(true);
		pendingTask = executor.submit(new DeferredTask2(this, job, token, forceRefresh, callback, 2));
	}

	/**
	 * Opens nothing for a missing, finishing or destroyed activity, or when the session supplier
	 * is false. The form key is "formId", falling back to "objectId", normalized. Errors from
	 * building or showing the dialog appear in a plain alert with the sanitized message. Anything
	 * thrown outside that inner block, including the base URL check, is ignored.
	 */
	public static void openApprovals(
			final Activity activity,
			final JSONObject formInfo,
			final String baseUrl,
			final BooleanSupplier sessionIsActive,
			final Function translator,
			final boolean refreshWorkflow) {
		final ConnectionPool settings = new ConnectionPool(5);
		if (activity == null
				|| activity.isFinishing()
				|| activity.isDestroyed()) {
			return;
		}
		ConditionalGate gate = new ConditionalGate(sessionIsActive, 0);
		if (!gate.evaluateSupplierLocked()) {
			return;
		}
		boolean hasBaseUrl = formInfo != null && baseUrl != null && !baseUrl.isEmpty();
		try {
			JsonUtils.checkArgument("Sign in again to open approvals.", hasBaseUrl);
			try {
				final String formKey = JsonUtils.normalizeFormId(
						formInfo.optString(
								"formId",
								formInfo.optString("objectId")));
				ApprovalDialog dialog = new ApprovalDialog(
						activity,
						formKey,
						baseUrl,
						gate,
						translator,
						settings);
				dialog.show2(refreshWorkflow);
			} catch (Exception exception) {
				new AlertDialog.Builder(activity)
						.setTitle(localize(translator, "Approvals"))
						.setMessage(localize(
								translator,
								errorMessage(
										exception,
										baseUrl)))
						.setPositiveButton(
								localize(translator, "Close"),
								null)
						.show();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Opens the same dialog in read-only mode, focused on one response through activeKey.
	 * show2(false) is passed false, so no workflow refresh is requested. Error handling matches
	 * openApprovals.
	 */
	public static void openApprovalsById(Activity activity, String studyObjectId, String responseId, String baseUrl, BooleanSupplier sessionIsActive, Function translator) {
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		ConditionalGate gate = new ConditionalGate(sessionIsActive, 0);
		if (!gate.evaluateSupplierLocked()) {
			return;
		}
		boolean hasBaseUrl = baseUrl != null && !baseUrl.isEmpty();
		try {
			JsonUtils.checkArgument("Sign in again to open approvals.", hasBaseUrl);
			try {
				ApprovalDialog dialog = new ApprovalDialog(activity, JsonUtils.normalizeFormId(studyObjectId), baseUrl, gate, translator, new ConnectionPool(5));
				dialog.activeKey = JsonUtils.normalizeResponseId(responseId);
				dialog.readOnly = true;
				dialog.show2(false);
			} catch (Exception exception) {
				new AlertDialog.Builder(activity).setTitle(localize(translator, "Approvals")).setMessage(localize(translator, errorMessage(exception, baseUrl))).setPositiveButton(localize(translator, "Close"), null).show();
			}
		} catch (Exception ignored) {
		}
	}
}
