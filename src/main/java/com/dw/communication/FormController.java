/*
 * Builds the whole work screen as one vertical layout: a header with refresh and new-team buttons,
 * create shortcuts, a search box, six filter chips, a status line, a weighted scrolling list and a
 * load-more button. load takes up to eight groups from offset and runs an OverviewLoadTask on a
 * single background thread, stamping it with a fresh loadGeneration. render rebuilds the list from
 * items, or from the activity's pending drafts in the Drafts view. Attaching to a window registers
 * the lifecycle callbacks and starts a reset load. Detaching calls release, which shuts the
 * executor down and unregisters them.
 */
package com.dw.communication;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.remote.BackendClient;
import app.bridge.DialogHelper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Work screen listing assignments, approvals, forms and drafts, loaded a few groups at a time. */
public final class FormController extends LinearLayout {
	public final MainActivity activity;
	/**
	 * Copied in the constructor, so later changes to the caller's list do not change paging;
	 * offset indexes into this copy.
	 */
	public final ArrayList<Conversation2> groups;
	public final ActivityStateCheck canLoadSupplier;
	public final BackendClient session;
	public final LinearLayout listContainer;
	public final Button loadMoreButton;
	public final LinearLayout filterRow;
	public final EditText searchField;
	public final ImageButton refreshButton;
	public final TextView statusText;
	public final ActivityLifecycleHandler lifecycleCallbacks;
	/**
	 * Records gathered from loaded pages; render filters them on every pass, and both a reset load
	 * and release clear them.
	 */
	public final ArrayList<ServerRecord> items = new ArrayList<>();
	/**
	 * One thread, so page loads run one after another; release shuts it down and nothing restarts
	 * it.
	 */
	public final ExecutorService loader = Executors.newSingleThreadExecutor(
			new NamedThreadFactory2(14));
	/**
	 * Compared by identity with each chip's tag in render to pick the highlighted chip.
	 */
	public WorkFilter filter = WorkFilter.ASSIGNED;
	/**
	 * First group index of the next page; a reset load sets it back to zero.
	 */
	public int offset;
	/**
	 * Any non-zero count switches the status line and the empty-state text to their retry
	 * messages.
	 */
	public int failedGroups;
	public boolean fullyLoaded;
	/**
	 * Set before a page is queued; while true, load returns at once, refresh is disabled and
	 * load-more is hidden.
	 */
	public boolean loading;
	/**
	 * These three are volatile so writes on one thread are visible to code reading them from the
	 * loader thread.
	 */
	public volatile boolean detached;
	public volatile boolean stopped;
	/**
	 * Raised by every load and by release; each task is built with the value current when it was
	 * queued.
	 */
	public volatile int loadGeneration;

	public FormController(MainActivity activity, ArrayList<Conversation2> groups,
			ActivityStateCheck canLoadSupplier, BackendClient host) {
		super(activity);
		this.activity = activity;
		this.groups = new ArrayList<>(groups);
		this.canLoadSupplier = canLoadSupplier;
		session = host;
		setOrientation(VERTICAL);
		setTag("work-screen");
		setPadding(UiStyles.dp(activity, 10), UiStyles.dp(activity, 2),
				UiStyles.dp(activity, 10), UiStyles.dp(activity, 2));
		setBackgroundColor(UiStyles.backgroundColor);
		// The host's tertiary field must hold a MainActivity, or this cast throws; it supplies
		// every translated label.
		MainActivity forms=(MainActivity)host.tertiary;
		String title=forms.translate("Work");
		LinearLayout headerRow = new LinearLayout(activity);
		headerRow.setGravity(Gravity.CENTER_VERTICAL);
		headerRow.setMinimumHeight(UiStyles.dp(activity, 48));
		LinearLayout titleTextBlock = new LinearLayout(activity);
		titleTextBlock.setOrientation(VERTICAL);
		titleTextBlock.setPadding(UiStyles.dp(activity, 4), UiStyles.dp(activity, 4), 0,
				UiStyles.dp(activity, 4));
		TextView titleText = UiStyles.createLabel(activity,
				title, 16, UiStyles.textColor, Typeface.BOLD);
		titleText.setIncludeFontPadding(false);
		titleText.setMaxLines(2);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleTextBlock.addView(titleText);
		// Zero width with weight 1 lets the title take all leftover width, which pushes the action
		// buttons to the right edge.
		headerRow.addView(titleTextBlock, new LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1));
		LinearLayout actionsRow = new LinearLayout(activity);
		actionsRow.setGravity(Gravity.CENTER_VERTICAL);
		headerRow.addView(actionsRow);
		refreshButton = JsonUtils.imageButton(activity,
				R.drawable.ic_dw_refresh,forms.translate("Refresh"), false);
		refreshButton.setOnClickListener(new ToggleClickListener2(this,0));
		actionsRow.addView(refreshButton);
		View newTeamButton =JsonUtils.imageButton(activity,
				R.drawable.ic_dw_group,forms.translate("New team"), false);
		newTeamButton.setOnClickListener(new ActionClickListener4(this,host,19));
		actionsRow.addView(newTeamButton);
		addView(headerRow);
		LinearLayout createActionsRow = new LinearLayout(activity);
		createActionsRow.setTag("work:create");
		JsonUtils.addShortcut(createActionsRow,R.drawable.ic_dw_form,
				forms.translate("Forms"),"work:forms",new ClickListener4(this,host,0));
		JsonUtils.addShortcut(createActionsRow,R.drawable.ic_dw_check,
				forms.translate("Quizzes"),"work:quizzes",new ClickListener4(this,host,1));
		JsonUtils.addShortcut(createActionsRow,R.drawable.ic_dw_company,
				forms.translate("Workflows"),"work:workflows",new ClickListener4(this,host,2));
		JsonUtils.addShortcut(createActionsRow,R.drawable.ic_dw_company,
				forms.translate("Project"),"work:create-project",new ClickListener4(this,host,3));
		addView(createActionsRow, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		searchField = new EditText(activity);
		searchField.setTextSize(14);
		searchField.setSingleLine(true);
		searchField.setMinHeight(UiStyles.dp(activity, 48));
		searchField.setHint(forms.translate("Search work"));
		searchField.setTag("work:search");
		addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Each name labels the WorkFilter constant at the same index of values(), so this order
		// must match the enum order.
		String[] filterNames = {"Assigned to me", "Delegated by me", "Team work",
				"Approvals", "Forms", "Drafts"};
		filterRow = new LinearLayout(activity);
		WorkFilter[] filters = WorkFilter.values();
		// Fixed at six, so WorkFilter needs at least six constants and filterNames exactly six
		// entries.
		for (int index = 0; index < 6; index++) {
			WorkFilter value = filters[index];
			View button = JsonUtils.chip(activity,
					forms.translate(filterNames[index]));
			// render reads this tag to decide which chip is selected.
			button.setTag(value);
			button.setOnClickListener(new ActionClickListener4(this,value,20));
			filterRow.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		HorizontalScrollView filterScroll = new HorizontalScrollView(activity);
		filterScroll.setHorizontalScrollBarEnabled(false);
		filterScroll.addView(filterRow);
		addView(filterScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		statusText = UiStyles.createLabel(activity,
				"", 13, UiStyles.mutedTextColor, Typeface.NORMAL);
		statusText.setAccessibilityLiveRegion(
				View.ACCESSIBILITY_LIVE_REGION_POLITE);
		addView(statusText);
		listContainer = new LinearLayout(activity);
		listContainer.setOrientation(VERTICAL);
		ScrollView listScroll = new ScrollView(activity);
		listScroll.addView(listContainer);
		// Height 0 with weight 1 gives the list all leftover height, keeping the load-more button
		// below it on screen.
		addView(listScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		loadMoreButton = UiStyles.createTextButton(activity,
				forms.translate("Load more groups"), R.drawable.ic_dw_add,UiStyles.textColor,48);
		loadMoreButton.setOnClickListener(new ToggleClickListener2(this,1));
		addView(loadMoreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		searchField.addTextChangedListener(new TextChangeWatcher(this,9));
		// Only created here; onAttachedToWindow registers it and release unregisters it.
		lifecycleCallbacks = new ActivityLifecycleHandler(8, activity, this);
	}

	/**
	 * All five checks must pass; detached is set only by release, so a released screen never loads
	 * again.
	 */
	public final boolean canLoad() {
		return !detached&&!stopped&&canLoadSupplier.getAsBoolean()
				&&! activity.isFinishing()&&! activity.isDestroyed();
	}

	/**
	 * The detached flag makes a second call a no-op, so callbacks are unregistered and the
	 * executor shut down once.
	 */
	public final void release() {
		if (detached) return;
		detached = true;
		// Bumped so any page still running carries an out-of-date generation.
		++loadGeneration;
		items.clear();
		listContainer.removeAllViews();
		// shutdownNow interrupts a running task and drops any queued one.
		loader.shutdownNow();
		activity.getApplication().unregisterActivityLifecycleCallbacks(
				lifecycleCallbacks);
	}

	/**
	 * A call made while a page is loading is dropped, including a reset, because of the loading
	 * check.
	 */
	public final void load(boolean reset) {
		if (!canLoad() || loading) return;
		// Paging state is cleared before the start index is read, so a reset always begins at
		// group 0.
		if (reset) {
			offset = 0;
			failedGroups = 0;
			fullyLoaded = false;
			items.clear();
		}
		int generation = ++loadGeneration;
		int start = offset;
		// With 20 groups and offset 16, end is min(20, 24) = 20, so this page covers four groups.
		int end = Math.min(groups.size(), start + 8);
		loading = true;
		// Rendering before queuing shows "Loading work..." and disables refresh right away.
		render();
		loader.execute(new OverviewLoadTask(this,start, end,generation));
	}

    /**
     * Clears and rebuilds the list, chip highlights, status line and load-more button from the
     * current fields.
     */
    public final void render() {
        LinearLayout rootContainer = listContainer;
        LinearLayout layoutContainer = listContainer;
        
        layoutContainer.removeAllViews();

        boolean enabled = !loading;
        refreshButton.setEnabled(enabled);
        
        for (int i = 0; i < filterRow.getChildCount(); i++) {
            boolean selected = filterRow.getChildAt(i).getTag() == filter;
            // Every child of filterRow must be a Button, as the cast requires.
            Button b = (Button) filterRow.getChildAt(i);
            b.setSelected(selected);
            b.setTextColor(selected ? UiStyles.accentColor : UiStyles.textColor);
            b.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }

        // Checked in order: loading wins, then failures; the "More work" text shows when
        // fullyLoaded is set or groups remain past offset, and the line is empty otherwise.
        String s = loading
                ? "Loading work..."
                : failedGroups > 0
                        ? "Some groups could not be loaded. Refresh to retry."
                        : fullyLoaded || offset < groups.size()
                                ? "More work may be available in your groups."
                                : "";
        MainActivity b = (MainActivity) session.tertiary;
        s = b.translate(s);
        
        statusText.setText(s);
        // Visibility follows the translated text, so an empty message hides the status line.
        statusText.setVisibility(statusText.length() == 0 ? View.GONE : View.VISIBLE);
        
        boolean hasMore = offset < groups.size() && !loading;
        loadMoreButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        
        // The Drafts view ignores items and lists drafts kept by the activity instead.
        if (filter == WorkFilter.DRAFTS) {
            String searchTerm = searchField.getText().toString();

            String normalizedSearch;
			ArrayList<FormState> draftStates;
			// An identity check: if the activity's last account is not this session's context,
			// only the placeholder is shown.
			if (b.lastAccount != (Session)session.context) {
                layoutContainer.addView(b.callStarting(b.translate("No drafts in this session.")));
                return;
            }

            // An empty search still matches every draft, because contains("") is always true.
            normalizedSearch = searchTerm.trim().toLowerCase(Locale.ROOT);
            draftStates = new ArrayList<>(b.pendingRequests2.values());

            for (FormState f : draftStates) {
                Conversation2 group = b.findGroup(f.chatId);

                String groupKind = group != null ? group.type : null;
                
                // A draft is listed only if its chat resolves to a group whose type is "Group" in
                // any case, it has user content, and the lowercased "title groupTitle" contains
                // the search.
                if (group != null && "Group".equalsIgnoreCase(groupKind) 
                        && MainActivity.hasUserContent(b, f)
                        && (f.title + " " + group.title).toLowerCase(Locale.ROOT).contains(normalizedSearch)) {
                    
                    String formName = f.title;
                    // A draft with an empty title shows as "Untitled form".
                    String displayName = formName.isEmpty() ? b.translate("Untitled form") : formName;
                    
                    String title = displayName + " / " + group.title;

                    View btn = UiStyles.createTextButton(b, title, R.drawable.ic_dw_edit, b.accentColor, 48);
                    btn.setTag("work:draft:" + f.chatId + ":" + f.formId);
                    ActivityStateCheck stateCheck = (ActivityStateCheck) session.secondary;
                    btn.setOnClickListener(new ClickListener(session, stateCheck, group, f, 23));
                    
                    rootContainer.addView(btn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }

            // No child means no draft matched, so the placeholder replaces the blank list.
            if (layoutContainer.getChildCount() == 0) {
                layoutContainer.addView(b.callStarting(b.translate("No drafts in this session.")));
            }
         } else {
            String searchTerm = searchField.getText().toString();
            ArrayList<ServerRecord> filtered = CommunicatorUtils.filterWorkItems(items, filter, searchTerm);
            renderItems(filtered);

            // Skipped while loading, so the empty state does not flash while a page is still in
            // flight.
            if (filtered.isEmpty() && !loading) {
                String title = failedGroups > 0 ? "Work is unavailable for some groups." : "No work in this view.";
                String subtext = failedGroups > 0 ? "Refresh to retry loading your teams." : "No assignments are due.";
                
                title = b.translate(title);
                subtext = b.translate(subtext);
                
                DialogHelper.addWithParams(-1, -2, rootContainer,
                        JsonUtils.emptyState(activity, title, subtext));
            }

            // The Assigned view also lists a "Team forms" section: items passing the FORMS filter
            // with the same search, minus those ClosedStatePredicate removes, and only when some
            // remain.
            if (filter == WorkFilter.ASSIGNED) {
                String drafts = searchField.getText().toString();
                ArrayList<ServerRecord> recent = CommunicatorUtils.filterWorkItems(items, WorkFilter.FORMS, drafts);
				recent.removeIf(new ClosedStatePredicate());
                if (!recent.isEmpty()) {
                    TextView label = UiStyles.createLabel(activity,
                            b.translate("Team forms"), 14, UiStyles.textColor, Typeface.BOLD);
                    label.setPadding(UiStyles.dp(activity, 8), UiStyles.dp(activity, 12),
                                UiStyles.dp(activity, 8), UiStyles.dp(activity, 4));
                    rootContainer.addView(label);
                    renderItems(recent);
                }
            }
        }
    }

    /**
     * This appends to listContainer without clearing it, so the caller must clear it first. Each
     * item adds a row followed by a 1dp divider. Every element must be a ServerRecord.
     */
    public final void renderItems(ArrayList list) {
        // The list is raw, so an element that is not a ServerRecord fails here with a
        // ClassCastException.
        Iterator<ServerRecord> it = list.iterator();
        while (it.hasNext()) {
            ServerRecord item = it.next();
            MainActivity a = activity;
            LinearLayout row = new LinearLayout(a);
            row.setOrientation(VERTICAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(UiStyles.dp(a, 52));
            row.setPadding(UiStyles.dp(a, 10), 8, UiStyles.dp(a, 10), 8);
            row.setBackground(UiStyles.createRippleBackground(a, UiStyles.surfaceColor, 8));
            
            String title = item.title;
            String taskProgress = item.taskProgress;
            String status = item.status;
            String ref = item.kind;
			String dateStr = item.dueAt;
			row.addView(UiStyles.createLabel(a,
                    title,15, UiStyles.textColor, Typeface.BOLD));
            
            String sourceType;
			String groupName = item.groupName;
			boolean isOverdue = false;
			
			// Switching on a string throws NullPointerException for null, so kind and status must
			// not be null; any other kind is shown as "Form".
			switch(ref) {
			case "audit_action":
    			sourceType = "Audit action";
	        	break;
			case "report":
				sourceType = "Report";
	        	break;
    		case "schedule":
    		case "occurrence":
				sourceType = "Recurring assignment";
	        	break;
    		case "project":
    			sourceType = "Project";
	        	break;
    		case "task":
    			sourceType = "Task";
	        	break;
    		case "approval":
    			sourceType = "Approval";
	        	break;
    		default:
				sourceType = "Form";
	        	break;
	        }
 			  
            MainActivity b = (MainActivity) session.tertiary;
            sourceType = b.translate(sourceType);
			
			String summary;
			switch(status) {
			case "active":
			    summary = "Active";
			    break;
			case "completed":
			case "done":
			    summary = "Completed";
			    break;
			case "closed":
			    summary = "Closed";
			    break;
			case "paused":
			    summary = "Paused";
			    break;
			case "in_progress":
			    summary = "In progress";
			    break;
			case "pending":
			    summary = "Awaiting approval";
			    break;
			case "returned":
			    summary = "Returned";
			    break;
			case "blocked":
			    summary = "Blocked";
			    break;
			case "open":
			    summary = "Open";
			    break;
			case "todo":
			    summary = "Assigned";
			    break;
			case "cancelled":
			    summary = "Cancelled";
			    break;
			default:
			    // Unknown statuses are shown as they are, then still passed through translate.
			    summary = status;
			    break;
			}
			
            StringBuilder statusLine = new StringBuilder().append(b.translate(summary));
            
            Instant now = Instant.now();

            // Only unfinished items with a due date can be overdue.
            if (!dateStr.isEmpty() && !Arrays.asList("done", "completed", "cancelled", "closed", "rejected", "approved")
                    .contains(status)) {
                // An unparseable date leaves isOverdue false instead of failing the row.
                try {
                    isOverdue = WorkValidation.parseWorkDate(dateStr).isBefore(now);
                } catch (IllegalArgumentException ig) {
                }
            }
            
            String dueText = "";
            // The caption starts with the group name, then the source type, then the status line.
            summary = JsonUtils.joinParts(groupName, sourceType,
                    statusLine.append(isOverdue ? DialogHelper.appendTranslated(b, "Overdue", new StringBuilder(" · ")) : "")
                            .toString());
            
            if (!taskProgress.isEmpty()) {
                summary = JsonUtils.joinParts(summary,
                        DialogHelper.appendTranslated(b, "tasks done", DialogHelper.builderOf(taskProgress, " ")));
            }
            
            // If parsing fails, dueText stays empty but is still passed to joinParts.
            if (!dateStr.isEmpty()) {
                try {
                	// A short localized date and time, shown in the device's default zone.
                	DateTimeFormatter date2 = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);
                	
                	Instant time2 = WorkValidation.parseWorkDate(dateStr); 
                	
                	dueText = date2.withZone(ZoneId.systemDefault()).format(time2);
                } catch (IllegalArgumentException ex) {
                }
                summary = JsonUtils.joinParts(summary, dueText);
            }
            
            row.addView(JsonUtils.caption(a, summary));
            
            // The tag combines group id, kind and item id, which keeps rows with the same id but a
            // different group or kind apart.
            row.setTag("work:item:" + item.groupId + ":" + ref + ":" + item.id);
            row.setFocusable(true);
            row.setOnClickListener(new ActionClickListener4(this,item,18));
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, 
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            listContainer.addView(row, layoutParams);
 
            View divider = new View(a);
            divider.setBackgroundColor(UiStyles.dividerColor);
            
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, 
            		UiStyles.dp(a, 1));
            listContainer.addView(divider, dividerParams);
        }
    }
@Override
public final void onAttachedToWindow() {
	super.onAttachedToWindow();
	// Registered on each attach; release is the matching unregister.
	activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
	// After an earlier release, detached is true, so this load returns without doing anything.
	load(true);
}

@Override
public final void onDetachedFromWindow() {
	// Released before the superclass detach runs, so loading stops and views clear first.
	release();
	super.onDetachedFromWindow();
}

}
