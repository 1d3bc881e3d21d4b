/*
 * Builds the people and group discovery UI in code, either inside an AlertDialog or as an embedded
 * screen, and drives it against backend endpoints. The constructor picks the mode. A non-empty
 * invite code selects invite mode, a non-empty conversation id selects group mode, and otherwise
 * it is plain discovery. Loading then starts with invite resolution, group settings or a contact
 * request search. Every backend call goes through request, which allows one pending call at a
 * time, bumps requestId and runs on a shared single-thread executor. close bumps requestId again
 * and tears the UI down, while pageState carries the paging cursor, tab and filter from one search
 * call to the next.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import util.StringFormatter;
import app.remote.BackendClient;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * People and group discovery, shown as a dialog or as an embedded screen.
 */
public final class PeopleSearchDialog {

	/**
	 * Sent as "limit" in every search payload.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * One worker and an unbounded queue. While the worker is busy, new tasks wait in order and
	 * none is dropped. All instances share this executor.
	 */
	public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
			new NamedThreadFactory(6), new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * The most recently shown instance. show sets it, and close clears it only while it still
	 * points at that same instance.
	 */
	public static PeopleSearchDialog instance;

	/** Closes the current instance, if any. */
	public static void dismissCurrent() {
		PeopleSearchDialog dialog = instance;
		if (dialog != null) dialog.dismiss();
	}

	public final MainActivity activity;
	public final BackendClient host;
	public final LinearLayout rootLayout;
	public final AlertDialog dialog;
	public final Runnable closeAction;

	public final ActivityVisibilityCallbacks lifecycleCallbacks;
	public final BooleanSupplier isActive;
	public final TextView statusText;
	public final ImageButton refreshButton;
	public final ImageButton createQrButton;
	public final LinearLayout filterContainer;
	public final LinearLayout searchRow;
	public final LinearLayout tabRow;
	public final EditText searchInput;
	public final Switch colleaguesSwitch;
	public final Switch visibleSwitch;
	public final LinearLayout resultsList;
	public final Button loadMoreButton;
	public final Button findExpertiseButton;
	public final Button findGroupsButton;
	public final String conversationId;
	public final String inviteCode;
	public final boolean peopleScreen;
	public final boolean contactInvite;
	/**
	 * Paging state: the cursor kept in scrollView, plus the tab and filter of the last page and
	 * hasMore, which search compares before continuing.
	 */
	public final NestedScrollHelper pageState;

	public ListTab currentTab;
	public ContactInfo invite;
	public AlertDialog alertDialog;
	/**
	 * Incremented for every request and again on close, so an id captured by an earlier request no
	 * longer equals this field.
	 */
	public int requestId;
	/**
	 * Set from request until the result is handled; while true, search, confirm and request return
	 * at once.
	 */
	public boolean requestPending;
	/**
	 * volatile, so a write on one thread is visible to reads on other threads.
	 */
	public volatile boolean dismissed;
	public boolean secureWindow;
	public boolean lifecycleRegistered;
	public boolean isAdmin;
	public boolean discoverable;
	/**
	 * Raised only around the programmatic setChecked in applyDiscoveryResponse, marking that
	 * change as coming from the response rather than the user.
	 */
	public boolean ignoreCheckChanges;

	public boolean blocked;

	/**
	 * Depth-first: enables or disables the view, then every descendant, so disabling a container
	 * also disables its nested buttons and switches.
	 */
	public static void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setEnabledRecursive(((ViewGroup) view).getChildAt(i), enabled);
			}
		}
	}

	/**
	 * Clicks go through GuardedClickListener in mode 0 instead of calling action directly.
	 */
	public final ImageButton createIconButton(int icon, Runnable action, String description) {
		
		ImageButton b = createIcon(icon, description);
		
		b.setOnClickListener(new GuardedClickListener(this, action, 0));

		return b;
		
	}

	/**
	 * Once dismissed or blocked it stays false without touching the activity. When the host
	 * reports inactive, or the activity is finishing or destroyed, it dismisses as a side effect
	 * before returning false, so callers can simply return.
	 */
	public final boolean isAlive() {
		
		if (dismissed || blocked) return false;

		if (isActive.getAsBoolean() && !activity.isFinishing() && !activity.isDestroyed()) return true;
		dismiss();
		
		return false;
		
	}

	/**
	 * Dialog-mode shortcut with both contactInviteMode and embeddedMode false.
	 */
	public PeopleSearchDialog(
			final MainActivity activity,
			final String conversationId,
			final String inviteCode,
			final ListTab initialTab,
			final BackendClient host,
			final BooleanSupplier isActive,
			final Runnable closeAction) { this (activity, conversationId, inviteCode, initialTab, host, isActive, closeAction, false, false); }
 /**
  * conversationId and inviteCode must be non-null, because isEmpty is called on them; an empty
  * string means absent.
  */
 public PeopleSearchDialog(
			final MainActivity activity,
			final String conversationId,
			final String inviteCode,
			final ListTab initialTab,
			final BackendClient host,
			final BooleanSupplier isActive,
			final Runnable closeAction,
			final boolean contactInviteMode,
			final boolean embeddedMode) {

		// Starting the cursor and filter as empty strings lets the isEmpty and equals checks in
		// search run before any page has loaded.
		NestedScrollHelper helper = new NestedScrollHelper();
		helper.members = new ArrayList<>();
		helper.scrollView = "";
		helper.tasks = "";
		pageState = helper;
		peopleScreen = embeddedMode;
		contactInvite = contactInviteMode;
		this.activity = activity;
		this.conversationId = conversationId;
		this.inviteCode = inviteCode;
		currentTab = initialTab;
		this.host = host;
		this.isActive = isActive;
		this.closeAction = closeAction;

		rootLayout = createColumn();
		rootLayout.setPadding(UiStyles.dp(activity, 6), 0, UiStyles.dp(activity, 6), UiStyles.dp(activity, 2));
		if (embeddedMode) {
			rootLayout.setTag("people-screen");
			rootLayout.setBackgroundColor(UiStyles.backgroundColor);
		}

		statusText = createText("", 13, false);
		statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
		statusText.setPadding(UiStyles.dp(activity, 4), UiStyles.dp(activity, 4), UiStyles.dp(activity, 4), UiStyles.dp(activity, 4));
		JsonUtils.applyStatusStyle(statusText);

		// Traced example: in dialog mode with no contact invite, empty inviteCode and empty
		// conversationId give "People and groups", while a conversationId alone gives "Group QR".
		final String title = embeddedMode ? "People"
				: contactInviteMode ? "Contact invitation"
				: !inviteCode.isEmpty() ? "Group invitation"
				: conversationId.isEmpty() ? "People and groups" : "Group QR";
		final String visibleTitle = ((MainActivity) host.tertiary).localize(title);
		LinearLayout header = new LinearLayout(activity);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setMinimumHeight(UiStyles.dp(activity, 48));
		LinearLayout titleBlock = new LinearLayout(activity);
		titleBlock.setOrientation(LinearLayout.VERTICAL);
		titleBlock.setPadding(UiStyles.dp(activity, 4), UiStyles.dp(activity, 4), 0, UiStyles.dp(activity, 4));
		TextView titleText = UiStyles.createLabel(activity, visibleTitle, 16, UiStyles.textColor, 1);
		titleText.setIncludeFontPadding(false);
		titleText.setMaxLines(2);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleBlock.addView(titleText);
		header.addView(titleBlock, new LinearLayout.LayoutParams(0, -2, 1));
		LinearLayout actionRow = new LinearLayout(activity);
		actionRow.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(actionRow);
		refreshButton = createIcon(R.drawable.ic_dw_refresh, "Refresh");
		actionRow.addView(refreshButton);
		createQrButton = createIcon(R.drawable.ic_eagle_qr, "Create group QR");
		actionRow.addView(createQrButton);
		// Group QR creation only applies in group mode.
		createQrButton.setVisibility(conversationId.isEmpty() ? View.GONE : View.VISIBLE);
		if (embeddedMode) {
			ImageButton scanButton = createIcon(R.drawable.ic_eagle_scan, "Scan contact QR");
			actionRow.addView(scanButton);
			scanButton.setOnClickListener(new ActionClickListener4(this, host, 12));
		}
		// In embedded mode this slot opens account and preferences instead of closing.
		ImageButton closeButton = createIcon(
				embeddedMode ? R.drawable.ic_dw_profile : R.drawable.ic_dw_close,
				embeddedMode ? "Account and preferences" : "Close");
		actionRow.addView(closeButton);
		rootLayout.addView(header);

		if (embeddedMode) {
			LinearLayout connectRow = new LinearLayout(activity);
			connectRow.setTag("people:connect");
			MainActivity main = (MainActivity) host.tertiary;
			JsonUtils.addShortcut(connectRow, R.drawable.ic_dw_search,
					main.localize("Find people"), "people:find", new ScreenTask(this, 4));
			JsonUtils.addShortcut(connectRow, R.drawable.ic_eagle_qr,
					main.localize("My QR"), "people:qr", new ProfileActionRunnable(this, host, 1));
			JsonUtils.addShortcut(connectRow, R.drawable.ic_dw_profile,
					main.localize("My profile"), "people:profile", new ProfileActionRunnable(this, host, 0));
			StringFormatter.addFullWidth(-1, -2, rootLayout, connectRow);
		}

		filterContainer = createColumn();

		tabRow = new LinearLayout(activity);
		// Invite mode gets no tabs and group mode gets the two review lists. Discovery gets four
		// tabs on the embedded screen or three in the dialog.
		if (inviteCode.isEmpty()) {
			if (!conversationId.isEmpty()) {
				addTab("Join requests", ListTab.REQUESTS);
				addTab("Invitations", ListTab.INVITES);
			} else {
				if (embeddedMode) {
					addTab("Connections", ListTab.CONNECTIONS);
					addTab("Peers", ListTab.PEERS);
					addTab("Discover", ListTab.PEOPLE);
					addTab("Requests", ListTab.CONTACTS);
				} else {
					addTab("People", ListTab.PEOPLE);
					addTab("Groups", ListTab.GROUPS);
					addTab("Requests", ListTab.CONTACTS);
				}
			}
		}
		HorizontalScrollView tabScroller = new HorizontalScrollView(activity);
		tabScroller.setHorizontalScrollBarEnabled(false);
		tabScroller.addView(tabRow);
		filterContainer.addView(tabScroller);

		searchInput = new EditText(activity);
		searchInput.setSingleLine(true);
		searchInput.setTextSize(14);
		searchInput.setHint(((MainActivity) host.tertiary).localize("Search people or groups"));
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Caps queries at 80 characters.
		searchInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });
		searchRow = new LinearLayout(activity);
		searchRow.setGravity(Gravity.CENTER_VERTICAL);
		searchRow.addView(searchInput, new LinearLayout.LayoutParams(0, UiStyles.dp(activity, 48), 1));
		ImageButton searchButton = createIcon(R.drawable.ic_dw_search, "Search");
		searchRow.addView(searchButton);
		filterContainer.addView(searchRow);
		// Initial visibility only; updateTabs recomputes it for each tab.
		searchRow.setVisibility(conversationId.isEmpty() && inviteCode.isEmpty() ? View.VISIBLE : View.GONE);
		findExpertiseButton = createButton("Find by company or skills",
				new androidx.lifecycle.f0_2(this, host, embeddedMode));
		findExpertiseButton.setTag("people:find-expertise");
		findExpertiseButton.setTextColor(UiStyles.mutedTextColor);
		findExpertiseButton.setTextSize(12);
		findExpertiseButton.setAllCaps(false);
		findExpertiseButton.setMinHeight(UiStyles.dp(activity, 40));
		findExpertiseButton.setBackground(UiStyles.createRoundedDrawable(activity,
				UiStyles.surfaceColor, 6, 1, UiStyles.dividerColor));
		findExpertiseButton.setPadding(UiStyles.dp(activity, 10), UiStyles.dp(activity, 6),
				UiStyles.dp(activity, 10), UiStyles.dp(activity, 6));
		filterContainer.addView(findExpertiseButton);
		findGroupsButton = createButton("Find groups", new TaskRunnable2(this, activity, host, isActive, 1));
		filterContainer.addView(findGroupsButton);

		colleaguesSwitch = new Switch(activity);
		colleaguesSwitch.setText(((MainActivity) host.tertiary).localize("Colleagues"));
		colleaguesSwitch.setMinHeight(UiStyles.dp(activity, 48));
		colleaguesSwitch.setTextSize(14);
		colleaguesSwitch.setTextColor(UiStyles.textColor);
		filterContainer.addView(colleaguesSwitch);
		colleaguesSwitch.setOnCheckedChangeListener(new CheckedChangeListener2(this, 2));
		searchButton.setOnClickListener(new InviteExpiryClickListener(this, 0));
		searchInput.setOnEditorActionListener(new EditorActionHandler2(this, 0));
		visibleSwitch = new Switch(activity);
		visibleSwitch.setText(((MainActivity) host.tertiary).localize("Visible in group search"));
		visibleSwitch.setTextSize(14);
		visibleSwitch.setMinHeight(UiStyles.dp(activity, 48));
		// The discoverability toggle exists only for a group.
		visibleSwitch.setVisibility(conversationId.isEmpty() ? View.GONE : View.VISIBLE);
		filterContainer.addView(visibleSwitch);
		visibleSwitch.setOnCheckedChangeListener(new PublishToggleListener(this, conversationId, host));
		refreshButton.setOnClickListener(new ActionClickListener11(this, conversationId, inviteCode, 2));
		createQrButton.setOnClickListener(new InviteExpiryClickListener(this, 1));

		rootLayout.addView(filterContainer);
		rootLayout.addView(statusText);

		resultsList = createColumn();

		loadMoreButton = createButton("Load more", new ScreenTask(this, 0));
		loadMoreButton.setVisibility(View.GONE);

		LinearLayout content = createColumn();
		content.addView(resultsList);
		content.addView(loadMoreButton);
		ScrollView scroller = new ScrollView(activity);
		scroller.addView(content);
		// Outside invite mode the results take all remaining height (height 0, weight 1). Invite
		// mode wraps its content instead, matching the WRAP_CONTENT window height set in show.
		rootLayout.addView(scroller, inviteCode.isEmpty()
				? new LinearLayout.LayoutParams(-1, 0, 1)
				: new LinearLayout.LayoutParams(-1, -2));

		// Embedded mode has no dialog, so teardown hangs off the root view's attach state instead
		// of a dismiss listener.
		dialog = embeddedMode ? null : new AlertDialog.Builder(activity).setView(rootLayout).create();
		closeButton.setOnClickListener(new DeferredClickListener(this, embeddedMode, host, closeAction));
		if (dialog != null) dialog.setOnCancelListener(
				new androidx.fragment.app.b_2(closeAction, 2));
		lifecycleCallbacks = new ActivityVisibilityCallbacks(this, activity, embeddedMode, isActive);
		if (dialog != null) dialog.setOnDismissListener(
				new androidx.fragment.app.c(this, 5));
		else rootLayout.addOnAttachStateChangeListener(new PeopleSearchAttachListener(this, activity));
	}

	/** Displays the discovery dialog and loads the initial data. */
	public final void show() {
		
		instance = this;
		
		// The guard keeps repeated show calls from registering the callbacks twice; close resets
		// it.
		if (!lifecycleRegistered) {
			
			activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
			lifecycleRegistered = true;
		}
		// Requires dialog mode; dialog is null when embeddedMode was set.
		dialog.show();
		if (dialog.getWindow() != null) {
			// FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays.
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			JsonUtils.applyDialogWindowStyle(activity, dialog);
			if (!inviteCode.isEmpty()) {
				dialog.getWindow().setLayout(
						dialog.getWindow().getAttributes().width,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}
		}
		updateTabs();
		// Invite resolution takes precedence, then group settings. In discovery only the Requests
		// tab loads without a query; other tabs wait for user input.
		if (!inviteCode.isEmpty()) {
			resolveInvite();
			
		} else if (!conversationId.isEmpty()) {
			loadGroupSettings();
			
		} else if (currentTab == ListTab.CONTACTS) search(false);
	}

	/**
	 * When the dialog is showing, only dialog.dismiss runs here. close is called directly only
	 * when there is no showing dialog, as in embedded mode.
	 */
	public final void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return;
		}
		close();
	}

	public final LinearLayout createColumn() {
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		return layout;
		
	}

	public final Button createButton(String text, Runnable action) {
		
		Button button = new Button(activity);
		button.setText(((MainActivity) host.tertiary).localize(text));
		button.setTextSize(13);
		button.setAllCaps(false);
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		button.setPadding(
				UiStyles.dp(activity, 6), 0,
				UiStyles.dp(activity, 6), 0);
		
		button.setOnClickListener(new GuardedClickListener(this, action, 1));	

		return button;
		
	}

	/**
	 * Skipped while a request is pending or after teardown. The dialog is kept in alertDialog so
	 * close can dismiss it, and Cancel has no listener, so it only closes the dialog.
	 */
	public final void confirm(String message, Runnable action) {
		
		if (requestPending || !isAlive()) return;

		alertDialog = new AlertDialog.Builder(activity)
				.setTitle(((MainActivity) host.tertiary).localize(message))
				.setNegativeButton(((MainActivity) host.tertiary).localize("Cancel"), null)
				.setPositiveButton(((MainActivity) host.tertiary).localize("Confirm"), new DialogActionClickListener(this,action,  2)).show();
	}

	/**
	 * Requires invite to be set; its displayName, details and lookupKey fill conversationId,
	 * inviteId and expiresAt.
	 */
	public final void createInvite() {
		
		ContactInfo invite = this.invite;
		
		JSONObject payload;
		
		try {
			payload = new JSONObject()
					.put("conversationId", invite.displayName)
					.put("inviteId", invite.details)
					.put("expiresAt", invite.lookupKey);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		
		request("invite_create", payload, new DiscoveryResponseHandler(this, 8));
		
	}

	/**
	 * Idempotent: the dismissed flag makes every later call return at once.
	 */
	public final void close() {
		if (dismissed) return;
		dismissed = true;
		// Makes any request id captured earlier stale.
		requestId++;
		pageState.reset();
		resultsList.removeAllViews();
		setEnabledRecursive(rootLayout, false);
		if (alertDialog != null) alertDialog.dismiss();
		if (instance == this) instance = null;
		if (lifecycleRegistered) activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		lifecycleRegistered = false;
		// Only when secureWindow was set is the flag cleared from the activity's own window.
		if (secureWindow) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

	}

	public final ImageButton createIcon(int drawable, String description) {
		
		MainActivity instance = (MainActivity) host.tertiary;
		String label = instance.localize(description);
		return JsonUtils.imageButton(activity, drawable, label, false);
		
	}

	/**
	 * Takes alternating key and value arguments; for example, jsonOf("limit", 20) puts index 0 as
	 * the key and index 1 as the value, giving {"limit":20}. Keys must be Strings, and an odd
	 * count throws ArrayIndexOutOfBoundsException on the missing value.
	 */
	public static JSONObject jsonOf(Object... parts) {
		
		JSONObject object = new JSONObject();
		
		try {
			for (int index = 0; index < parts.length; index += 2) {
				object.put((String) parts[index], parts[index + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		
		return object;
		
	}


	public final void addTab(String title, ListTab tab) {
		
		final View view = JsonUtils.chip(activity, ((MainActivity) host.tertiary).localize(title));
		
		view.setOnClickListener(new ActionClickListener4(this, tab, 11));
		
		// updateTabs compares this tag with currentTab by identity.
		view.setTag(tab);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
		
		tabRow.addView(view, p);
	}

	public final TextView createText(String text, int size, boolean emphasized) {
		
		return UiStyles.createLabel(activity, text, size, UiStyles.textColor, emphasized ? Typeface.BOLD : Typeface.NORMAL);
		
	}

	/**
	 * Each tabRow child is cast to Button, so the chips must be Buttons.
	 */
	public final void updateTabs() {
		
		for (int index = 0; index < tabRow.getChildCount(); index++) {
			Button button = (Button) tabRow.getChildAt(index);
			boolean selected = button.getTag() == currentTab;
			button.setSelected(selected);
			button.setTextColor(selected ? UiStyles.accentColor : UiStyles.textColor);
			button.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
		// For example, plain discovery on the People tab shows the search row and the expertise
		// button, while the Requests tab hides search. Find groups additionally needs the embedded
		// screen.
		searchRow.setVisibility(conversationId.isEmpty() && inviteCode.isEmpty()
						&& currentTab != ListTab.CONTACTS ?
				View.VISIBLE : View.GONE);
		findExpertiseButton.setVisibility(conversationId.isEmpty()
				&& inviteCode.isEmpty()
				&& currentTab == ListTab.PEOPLE
				? View.VISIBLE : View.GONE);
		findGroupsButton.setVisibility(peopleScreen
				&& currentTab == ListTab.PEOPLE ? View.VISIBLE : View.GONE);
		colleaguesSwitch.setVisibility(
				currentTab == ListTab.PEERS ? View.VISIBLE : View.GONE);
		String findLabel = currentTab == ListTab.GROUPS
				? "Find groups" : "Find people";
		searchInput.setHint(((MainActivity) host.tertiary)
				.localize(findLabel));
	}

	/**
	 * append asks to continue the previous page; it does so only while the tab and filter still
	 * match.
	 */
	public final void search(boolean append) {
		if (requestPending || !isAlive()) return;
		
		// A group list is only fetched for admins. Until isAdmin is true, the settings are
		// reloaded instead.
		if (!conversationId.isEmpty() && !isAdmin) {
			loadGroupSettings();
			return;
		}
		// Any tab not listed, such as INVITES, falls through to invite_list.
		String endpoint = currentTab == ListTab.CONNECTIONS ? "connections"
				: currentTab == ListTab.PEERS ? "peers"
				: currentTab == ListTab.PEOPLE ? "search_people"
				: currentTab == ListTab.GROUPS ? "search_groups"
				: currentTab == ListTab.CONTACTS ? "contact_requests"
				: currentTab == ListTab.REQUESTS ? "group_requests"
				: "invite_list";
		String query = JsonUtils.isProfileBased(currentTab)
				|| currentTab == ListTab.GROUPS
				? StringFormatter.textOf(searchInput) : "";
		// For example, the Groups tab with "a" clears the list and sends nothing, while people
		// tabs and Requests search with any query.
		if (conversationId.isEmpty() && !JsonUtils.isRestricted(currentTab)
				&& currentTab != ListTab.CONTACTS && query.length() < 2) {
			pageState.reset();
			resultsList.removeAllViews();
			loadMoreButton.setVisibility(View.GONE);
			statusText.setText("");
			return;
		}
		JSONObject payload = jsonOf("limit", PAGE_SIZE);
		// For Peers the switch state becomes part of the filter, e.g. "ann:true". Toggling
		// Colleagues therefore stops paging and starts a fresh first page.
		String filter = currentTab == ListTab.PEERS
				? query + ":" + colleaguesSwitch.isChecked() : query;
		// Continue the previous page only for the same tab and filter.
		boolean paging = append && pageState.canManage
				&& (ListTab) pageState.project == currentTab
				&& ((String) pageState.tasks).equals(filter);
		ListTab requestTab = currentTab;
		try {
			if (!conversationId.isEmpty()) payload.put("conversationId", conversationId);
			else if (currentTab != ListTab.CONTACTS) payload.put("query", query);
			if (currentTab == ListTab.PEERS) {
				payload.put("companyOnly", colleaguesSwitch.isChecked());
			}
			// People tabs page by "cursor" and all other tabs by "afterId", and only when a cursor
			// has been stored.
			if (paging && !((String) pageState.scrollView).isEmpty()) {
				payload.put(JsonUtils.isRestricted(currentTab) ? "cursor" : "afterId",
						(String) pageState.scrollView);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// scoped marks a Peers request limited to colleagues.
		boolean scoped = requestTab == ListTab.PEERS
				&& colleaguesSwitch.isChecked();
		request(endpoint, payload, new DiscoveryPageConsumer(this, requestTab,
				filter, paging, scoped));
	}

	/**
	 * Runs a backend request on the single-worker executor, disabling the
	 * controls while it is pending.
	 */
	public final void request(
			final String endpoint,
			final JSONObject payload,
			final Consumer onSuccess) {
		// Refuses while another request of this instance is pending, so each instance has at most
		// one call in flight.
		if (requestPending || !isAlive()) return;
		// The new id goes to the task so its result can later be compared with requestId.
		final int currentRequestId = ++requestId;
		requestPending = true;
		setEnabledRecursive(filterContainer, false);
		loadMoreButton.setEnabled(false);
		refreshButton.setEnabled(false);
		createQrButton.setEnabled(false);
		statusText.setText(((MainActivity) host.tertiary).localize("Loading..."));
		executor.execute(new DeferredTask(this, endpoint, payload, currentRequestId,onSuccess, 0));
	}

	public final void resolveInvite() {
		
		// Contact invites send the code as "code" to contact_invite_resolve; group invites send it
		// as "token" to invite_resolve.
		if (contactInvite) {
			request("contact_invite_resolve", jsonOf("code", inviteCode), new DiscoveryResponseHandler(this, 7));
			return;
		}
		request("invite_resolve", jsonOf("token", inviteCode), new DiscoveryResponseHandler(this, 5));

	}

	public final void loadGroupSettings() {
		
		request("group_settings", jsonOf("conversationId", conversationId), new DiscoveryResponseHandler(this, 0));
		
	}

	/**
	 * Parses an ISO-8601 instant, as accepted by Instant.parse, and formats it in the short
	 * localized style for the device's time zone. Any RuntimeException, including for null or
	 * malformed input, yields an empty string.
	 */
	public static String formatTimestamp(String timestamp) {
		try {
			return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault())
					.format(Instant.parse(timestamp));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * Expects a "group" object in the response and throws IllegalArgumentException without one.
	 */
	public final void applyDiscoveryResponse(JSONObject response) {
		JSONObject settings = response.optJSONObject("group");
		if (settings == null) throw new IllegalArgumentException("Invalid discovery response.");
		// profile is the group object itself when usesContactFields(GROUPS) holds, otherwise its
		// nested "profile", which may be null.
		JSONObject profile = JsonUtils.isProfileBased(ListTab.GROUPS)
				? settings : settings.optJSONObject("profile");
		JsonUtils.normalizeFields(settings);
		if (profile != null) JsonUtils.putProfileKey("profileId", profile);
		JsonUtils.normalizeFields(settings);
		
		JsonUtils.readLimited(settings, "title", 160);
		if (profile != null) JsonUtils.readLimited(profile, "nickname", 80);
		JsonUtils.readLimited(settings, "avatarUrl", 2048).startsWith("https://");
		
		String statusField = JsonUtils.isProfileBased(ListTab.GROUPS)
				? "contactStatus" : "joinStatus";
		String relation = JsonUtils.readLimited(settings, statusField, 20);
		
		String directionField = JsonUtils.isProfileBased(ListTab.GROUPS)
				? "contactDirection" : "direction";
		JsonUtils.readLimited(settings, directionField, 16);
		
		JsonUtils.readFlag("sharedGroup", settings);
		JsonUtils.readFlag("sameCompany", settings);
		// Blocked entries are rejected only when GROUPS counts as a people tab.
		if (JsonUtils.isRestricted(ListTab.GROUPS) && "blocked".equals(relation)) {
			throw new IllegalArgumentException("This person is unavailable.");
		}
		// Admin rights need both joined and canReview to be true.
		boolean joined = JsonUtils.readFlag("joined", settings)
				&& JsonUtils.readFlag("canReview", settings);
		boolean publicGroup = JsonUtils.readFlag("discoverable", settings);
		JsonUtils.readFlag("revoked", settings);
		
		JsonUtils.readLimited(settings, "expiresAt", 60);

		
		isAdmin = joined;
		
		discoverable = publicGroup;
		
		ignoreCheckChanges = true;
		visibleSwitch.setChecked(publicGroup);
		ignoreCheckChanges = false;
		
		visibleSwitch.setEnabled(isAdmin);
		
		createQrButton.setEnabled(isAdmin);
		
		// Non-admins get an empty list and a message, and later searches keep reloading the
		// settings for them.
		if (!isAdmin) {
			pageState.reset();
			resultsList.removeAllViews();
			statusText.setText(((MainActivity) host.tertiary).localize(
					"A current group administrator is required."));
		}

	}
}
