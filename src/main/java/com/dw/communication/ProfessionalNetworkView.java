/*
 * Builds and drives one Android screen for a professional directory. The screen can show the
 * user's own profile, edit it, search for people with an optional company filter, show another
 * person's profile, or pick a company. The integer mode field chooses the screen, and render()
 * throws away and rebuilds all content from the view's fields each time, using ModeMapper to turn
 * the mode into a section index. Network work goes through request(), which validates the payload,
 * marks the view as loading, bumps a generation counter and passes the command and its callback to
 * a one-thread executor. finishLoading() and release() also bump that counter, and canUpdate()
 * makes every user action depend on the view, the session and the activity still being alive.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.async.CallTask;
import app.bridge.ControllerRunnable;
import app.bridge.DialogHelper;
import app.mapping.ModeMapper;
import runnables.CapturingRunnable;

public final class ProfessionalNetworkView extends LinearLayout {
    /**
     * MODE_NONE is assigned in the static block below rather than inline. The private values 1 to
     * 5 are the screens that render() can draw.
     */
    public static final int MODE_NONE;
    private static final int MODE_PROFILE = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_SEARCH = 3;
    private static final int MODE_COMPANY = 4;
    private static final int MODE_COMPANY_NAME = 5;

    static {
        MODE_NONE = 0;
    }

    /**
     * Builds a JSONObject from alternating key and value arguments. For example, jsonOf("query",
     * "abc", "limit", 10) gives {"query":"abc","limit":10}, and jsonOf() gives an empty object.
     * Every key must be a String. A non-String key, or an odd argument count (the last pair reads
     * past the array), fails inside the try and surfaces as an unchecked IllegalStateException, so
     * callers need no checked handling.
     */
    public static JSONObject jsonOf(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int index = 0; index < pairs.length; index += 2) {
                object.put((String) pairs[index], pairs[index + 1]);
            }
            return object;
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Sets the enabled flag on the view and then, depth first, on every descendant, so a whole
     * form can be locked with one call while a save runs.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                setEnabledRecursive(group.getChildAt(index), enabled);
            }
        }
    }

    /**
     * The hosting activity serves as the Context for every child view and as the source of the
     * finishing and destroyed checks in canUpdate().
     */
    public final ProfessionalNetworkActivity activity;
    /**
     * The owner of this store is cast to ProfessionalNetworkActivity to read session validity and
     * the UI language.
     */
    public final SecureStore controller;
    /**
     * A single background thread, so requests run one at a time in the order they were submitted.
     * release() shuts it down for good, after which canUpdate() keeps request() from submitting
     * again.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory2(11));
    public final LinearLayout contentLayout;
    public final ScrollView scrollView;
    public final TextView titleView;
    public final TextView statusView;
    public final ProgressBar progressBar;
    public final ImageButton refreshButton;
    public final ImageButton saveButton;
    public final LinearLayout tabLayout;
    /**
     * Holds the search results. storage is read as the ArrayList<Profile> of people shown, and
     * owner as the String continuation value that search() sends back when appending more results.
     */
    public final SecureStore results = new SecureStore(15);
    public LinearLayout resultsLayout;
    public LinearLayout companyResultsLayout;
    public Profile profile;
    public Profile detailProfile;
    public ProfileDraft draft;
    public TaskHelper pendingDraft;
    /**
     * The last dialog shown is kept here so release() can dismiss it when the view goes away.
     */
    public AlertDialog dialog;
    public Company selectedCompany;
    public boolean readOnly;
    /**
     * The mode the company picker returns to. MODE_SEARCH makes the chosen company a search
     * filter, while any other value writes the company into the draft.
     */
    public int defaultMode = MODE_EDIT;
    public int mode;
    public String query = "";
    /**
     * search() compares these two fields with the current query and company to decide whether
     * "load more" continues the previous result set or starts over.
     */
    public String lastQuery = "";
    public String lastCompanyId = "";
    public String companyQuery = "";
    /**
     * A generation number, incremented by request(), finishLoading() and release(). It is volatile
     * so a change made on the UI thread is visible to other threads without locking.
     */
    public volatile int requestCounter;
    public boolean loading;
    public boolean saving;
    /**
     * Set once by release(). It is volatile for the same cross-thread visibility.
     */
    public volatile boolean destroyed;
    /**
     * Makes the initial load in onAttachedToWindow run only on the first attach.
     */
    public boolean attached;

    public ProfessionalNetworkView(
            ProfessionalNetworkActivity activity,
            String tab,
            SecureStore controller,
            UpdateSessionState savedState
    ) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
        // Any tab value other than "search", including null, opens the user's own profile. Saved
        // state below can override this choice.
        mode = "search".equals(tab) ? MODE_SEARCH : MODE_PROFILE;
        if (savedState != null) {
            // When the saved mode was the company-name picker, the stored code becomes the mode
            // instead, so the screen reopens somewhere other than the picker.
            mode = savedState.count == MODE_COMPANY_NAME ? savedState.code : savedState.count;
            profile = savedState.error;
            detailProfile = savedState.fallbackError;
            draft = savedState.result;
            query = savedState.message;
            selectedCompany = savedState.info;
            readOnly = savedState.finished;
        }
        setOrientation(VERTICAL);
        setBackgroundColor(UiStyles.surfaceColor);
        setTag("professional:native");

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBaselineAligned(false);
        ImageButton back = makeIconButton(
                R.drawable.ic_dw_back,
                "arrow-back-outline",
                "Back"
        );
        // In the layout params used throughout this view, -1 is MATCH_PARENT and -2 is
        // WRAP_CONTENT.
        back.setOnClickListener(new ProfessionalClickListener(this, 0));
        header.addView(back);
        titleView = makeText("", 17, true);
        titleView.setIncludeFontPadding(true);
        titleView.setTag("professional:title");
        // The title gets weight 1 and zero width, so it fills the space between the back button
        // and the two action buttons.
        DialogHelper.addWeighted(1.0F, 0, -2, header, titleView);
        refreshButton = makeIconButton(
                R.drawable.ic_dw_refresh,
                "refresh-outline",
                "Reload profile"
        );
        refreshButton.setOnClickListener(new ProfessionalClickListener(this, 2));
        header.addView(refreshButton);
        saveButton = makeIconButton(
                R.drawable.ic_dw_check,
                "save-outline",
                "Save profile"
        );
        saveButton.setOnClickListener(new ProfessionalClickListener(this, 3));
        header.addView(saveButton);
        addView(header, new LayoutParams(-1, -2));

        tabLayout = new LinearLayout(activity);
        View searchTab = JsonUtils.createTabButton(
                activity,
                translate("Find expertise")
        );
        searchTab.setTag("professional:search-tab");
        searchTab.setOnClickListener(new ProfessionalClickListener(this, 4));
        View profileTab = JsonUtils.createTabButton(
                activity,
                translate("My profile")
        );
        profileTab.setTag("professional:profile-tab");
        profileTab.setOnClickListener(new ProfessionalClickListener(this, 5));
        // Both tabs have zero width and weight 1, so they split the row equally. The search tab is
        // added first, and render() relies on its index being 0.
        tabLayout.addView(
                searchTab,
                new LayoutParams(0, -2, 1)
        );
        tabLayout.addView(
                profileTab,
                new LayoutParams(0, -2, 1)
        );
        addView(tabLayout);
        progressBar = new ProgressBar(
                activity,
                null,
                android.R.attr.progressBarStyleHorizontal
        );
        progressBar.setIndeterminate(true);
        // INVISIBLE rather than GONE keeps the 3 dp strip reserved, so the content does not shift
        // when loading starts or stops.
        progressBar.setVisibility(INVISIBLE);
        addView(
                progressBar,
                new LayoutParams(-1, UiStyles.dp(activity, 3))
        );
        statusView = makeText("", 14, false);
        statusView.setTextColor(UiStyles.mutedTextColor);
        statusView.setPadding(
                UiStyles.dp(activity, 16),
                UiStyles.dp(activity, 4),
                UiStyles.dp(activity, 16),
                UiStyles.dp(activity, 4)
        );
        // A polite live region makes accessibility services announce status and error text when it
        // changes.
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        statusView.setTag("professional:status");
        addView(statusView);
        contentLayout = newVerticalLayout();
        contentLayout.setPadding(
                UiStyles.dp(activity, 16),
                UiStyles.dp(activity, 8),
                UiStyles.dp(activity, 16),
                UiStyles.dp(activity, 20)
        );
        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.addView(
                contentLayout,
                new FrameLayout.LayoutParams(-1, -2)
        );
        // Zero height with weight 1 gives the scroll area all the vertical space left under the
        // header, tabs, progress bar and status line.
        addView(
                scrollView,
                new LayoutParams(-1, 0, 1)
        );
        // Draws the first screen right away. Any network loading waits for onAttachedToWindow.
        render();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            // Fetches the user's own profile only if it was not restored from saved state. A
            // restored detail screen reloads the person from the stored profile id.
            if (mode == MODE_PROFILE && profile == null) {
                loadSelfProfile();
            } else if (mode == MODE_COMPANY && detailProfile != null) {
                loadProfileDetail(detailProfile.profileId);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching tears the view down for good. Because release() sets destroyed, a later
        // re-attach does not reload anything.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Idempotent teardown. destroyed is set first so canUpdate() fails from then on, and the
     * counter bump leaves any in-flight request with a generation that no longer matches.
     * shutdownNow() then stops the executor, and the open dialog and all cached data are dropped.
     */
    public final void release() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        requestCounter++;
        executor.shutdownNow();
        if (dialog != null) {
            dialog.dismiss();
        }
        contentLayout.removeAllViews();
        results.clearList();
        profile = null;
        detailProfile = null;
        draft = null;
        pendingDraft = null;
    }

    /**
     * Rebuilds the header state, tabs and the whole content area from the current fields. Every
     * screen change goes through here, and it does nothing after release().
     */
    public final void render() {
        if (destroyed) {
            return;
        }
        contentLayout.removeAllViews();
        statusView.setText("");
        scrollView.scrollTo(0, 0);
        titleView.setText(translate(mode == MODE_SEARCH ? "Find expertise"
                : mode == MODE_EDIT ? "Edit profile"
                : mode == MODE_COMPANY_NAME ? "Choose company"
                : mode == MODE_COMPANY ? "Professional profile" : "My profile"));
        saveButton.setVisibility(mode == MODE_PROFILE || mode == MODE_EDIT
                ? VISIBLE : GONE);
        // Save and edit are allowed only once a profile is loaded, when no request is running and
        // the view is not read-only.
        saveButton.setEnabled(!loading && !readOnly && profile != null);
        saveButton.setContentDescription(translate(
                mode == MODE_EDIT ? "Save profile" : "Edit profile"
        ));
        saveButton.setTooltipText(saveButton.getContentDescription());
        saveButton.setTag(mode == MODE_EDIT
                ? "professional:save" : "professional:edit");
        // In edit mode the button switches to a save icon from the assets, keeping its current
        // image if the asset cannot be read. In other modes it shows the bundled edit icon.
        if (mode == MODE_EDIT) {
            ImageView saveImage = saveButton;
            Drawable drawable = loadIcon("save-outline");
            if (drawable != null) {
                saveImage.setImageDrawable(drawable);
            }
        } else {
            saveButton.setImageResource(R.drawable.ic_dw_edit);
        }
        refreshButton.setContentDescription(translate(
                mode == MODE_SEARCH || mode == MODE_COMPANY_NAME
                        ? "Search" : "Reload profile"
        ));
        tabLayout.setVisibility(mode == MODE_COMPANY_NAME
                || mode == MODE_COMPANY ? GONE : VISIBLE);
        // Exactly one tab is marked selected. For example, in MODE_PROFILE the check gives (true
        // == false) for index 0 and (false == false) for index 1, so the profile tab is
        // highlighted.
        for (int index = 0; index < tabLayout.getChildCount(); index++) {
            Button tab = (Button) tabLayout.getChildAt(index);
            boolean selected = (index == 0) == (mode == MODE_SEARCH);
            tab.setSelected(selected);
            tab.setTextColor(selected
                    ? UiStyles.accentColor
                    : UiStyles.textColor);
        }
        // Sections in order: 0 is the saved profile card, 1 is the edit form, 2 is search, 3 is
        // another person's profile, and 4 is the company picker.
        int section = ModeMapper.indexOf(mode);
        if (section == 0) {
            if (profile != null) {
                showProfileCard(profile, true);
            }
        } else if (section == 1) {
            // The edit form is built only when a draft exists. It holds job title (120 characters)
            // and industry (100 characters), the company chooser, two collapsible sections with
            // Skills open by default, and the directory visibility switch.
            if (draft != null) {
                contentLayout.addView(makeText(profile.displayName, 18, true));
                addLabeledField(contentLayout, "Job title",
                        "jobTitle", draft.jobTitle, 120,
                        new FieldChangeListener(this, 0));
                addCompanyFilter(contentLayout, draft.companyName, false);
                addLabeledField(contentLayout, "Industry",
                        "industry", draft.industry, 100,
                        new FieldChangeListener(this, 1));
                addSection("Skills and languages", true, new FieldChangeListener(this, 2));
                addSection("Availability", false, new FieldChangeListener(this, 3));
                LinearLayout visibilityCard = JsonUtils.createCard(activity);
                visibilityCard.setTag("professional:visibility-card");
                visibilityCard.addView(
                        makeText(translate("Who can find me"), 14, true)
                );
                visibilityCard.addView(JsonUtils.createSecondaryText(
                        activity,
                        translate(
                                "Visible profiles appear in Find expertise and People discovery."
                        )
                ));
                Switch directoryToggle = new Switch(activity);
                directoryToggle.setTag("professional:visibility");
                directoryToggle.setText(
                        translate("Professional profile visible")
                );
                directoryToggle.setTextSize(14);
                directoryToggle.setTextColor(UiStyles.textColor);
                directoryToggle.setMinHeight(UiStyles.dp(activity, 48));
                directoryToggle.setChecked(draft.directoryOptIn);
                directoryToggle.setOnCheckedChangeListener(new CheckedChangeListener2(this, 3));
                visibilityCard.addView(directoryToggle);
                contentLayout.addView(visibilityCard);
            }
        } else if (section == 2) {
            LinearLayout searchBox = new LinearLayout(activity);
            searchBox.setGravity(Gravity.CENTER_VERTICAL);
            EditText input = makeEditText(
                    80,
                    query,
                    "professional:query"
            );
            input.setHint(translate("Name, role or skill"));
            input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            input.setSingleLine(true);
            // Each keystroke goes to the consumer, which is separate from the IME search action
            // and the search button.
            FieldChangeListener queryConsumer = new FieldChangeListener(this, 6);
            input.addTextChangedListener(
                    new ConsumerTextWatcher(queryConsumer, 1));
            input.setOnEditorActionListener(new EditorActionHandler(this, 0));
            searchBox.addView(
                    input,
                    new LayoutParams(0, -2, 1)
            );
            ImageButton searchButton = makeIconButton(
                    R.drawable.ic_dw_search,
                    "search-outline",
                    "Search"
            );
            searchButton.setTag("professional:search");
            searchButton.setOnClickListener(new ProfessionalClickListener(this, 1));
            searchBox.addView(searchButton);
            contentLayout.addView(searchBox);
            addCompanyFilter(contentLayout, selectedCompany == null
                            ? "" : selectedCompany.name, true);
            // A fresh results container is made on every render, so renderResults() always fills
            // the one now on screen.
            resultsLayout = newVerticalLayout();
            contentLayout.addView(resultsLayout);
            renderResults();
        } else if (section == 3) {
            if (detailProfile != null) {
                showProfileCard(detailProfile, false);
            }
        } else if (section == 4) {
            EditText companyInput = addLabeledField(
                    contentLayout,
                    "Company name",
                    "company-query",
                    companyQuery,
                    160,
                    new FieldChangeListener(this, 7)
            );
            companyInput.setSingleLine(true);
            companyInput.setImeOptions(
                    EditorInfo.IME_ACTION_SEARCH
            );
            companyInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
            contentLayout.addView(makeButton(
                    "Search companies",
                    "search-outline",
                    R.drawable.ic_dw_search,
                    new CompanyCheckAction(this, 2)
            ));
            // The "Check company name" action is offered only when the picker will return to the
            // edit form, not when picking a search filter.
            if (defaultMode == MODE_EDIT) {
                Button companyCheck = makeButton(
                        "Check company name",
                        "business-outline",
                        R.drawable.ic_dw_company,
                        new CompanyCheckAction(this, 3)
                );
                companyCheck.setTag("professional:check-company");
                contentLayout.addView(companyCheck);
            }
            companyResultsLayout = newVerticalLayout();
            contentLayout.addView(companyResultsLayout);
        }
    }

    /**
     * Replaces the picker's result buttons with one button per company, tagged with its id, or a
     * "no matching companies" line when the list is empty. It needs section 4 to have been
     * rendered so companyResultsLayout exists.
     */
    public final void showCompanyResults(List<Company> companies) {
        companyResultsLayout.removeAllViews();
        for (Company company : companies) {
            Button companyButton = makeButton(
                    company.name,
                    "business-outline",
                    R.drawable.ic_dw_company,
                    new ScheduledTask(this, company, 13)
            );
            companyButton.setTag("professional:company-result:" + company.companyId);
            companyResultsLayout.addView(companyButton, new LayoutParams(-1, -2));
        }
        if (companies.isEmpty()) {
            companyResultsLayout.addView(makeText(translate("No matching companies."), 14, false));
        }
    }

    /**
     * Ignored while a request is running or the view can no longer update. In search, the chosen
     * company becomes the filter and the old results are cleared because they belong to the
     * previous filter. In the edit flow, the id and name are copied into the draft, where null
     * clears both to "".
     */
    public final void selectCompany(Company company) {
        if (canUpdate() && !loading) {
            if (defaultMode == MODE_SEARCH) {
                selectedCompany = company;
                results.clearList();
            } else if (draft != null) {
                draft.companyId = company == null ? "" : company.companyId;
                draft.companyName = company == null ? "" : company.name;
                draft.companyLocked = false;
            }
            pendingDraft = null;
            // Returns to the screen the picker came from. On the search screen, a new search
            // starts from the first page (append is false).
            mode = defaultMode;
            render();
            if (mode == MODE_SEARCH) {
                search(false);
            }
        }
    }

    /**
     * Draws the cached results only on the search screen and only when the container exists. The
     * "no matching professionals" state is shown only when the list is empty and no request is
     * running, so a search in progress does not flash it.
     */
    public final void renderResults() {
        if (mode != MODE_SEARCH || resultsLayout == null) {
            return;
        }
        resultsLayout.removeAllViews();
        ArrayList<Profile> items = (ArrayList<Profile>) results.storage;
        if (items.isEmpty() && !loading) {
            DialogHelper.addWithSize(-1, -2, resultsLayout, JsonUtils.createEmptyState(
                    activity,
                    translate("No matching professionals."),
                    translate("Try a role, skill, or company filter.")
            ));
        }
        for (Profile item : items) {
            LinearLayout card = newVerticalLayout();
            // Each card shows the name, job title and company joined, and a preview of up to three
            // skills. It is tagged with the profile id and followed by a 1 dp divider.
            card.setPadding(UiStyles.dp(activity, 4), 8, UiStyles.dp(activity, 4), 8);
            card.setMinimumHeight(UiStyles.dp(activity, 52));
            card.addView(makeText(item.displayName, 15, true));
            String role = JsonUtils.joinNonEmpty(
                    item.jobTitle,
                    item.company
            );
            if (!role.isEmpty()) {
                card.addView(JsonUtils.createSecondaryText(
                        activity,
                        role
                ));
            }
            String skills = JsonUtils.previewList(
                    3,
                    item.skills
            );
            if (!skills.isEmpty()) {
                card.addView(JsonUtils.createSecondaryText(
                        activity,
                        skills
                ));
            }
            card.setTag("professional:person:" + item.profileId);
            card.setFocusable(true);
            card.setBackground(UiStyles.createRippleBackground(
                    activity,
                    UiStyles.surfaceColor,
                    0
            ));
            card.setOnClickListener(new BoundClickListener(this, item, 15));
            resultsLayout.addView(card);
            View divider = new View(activity);
            divider.setBackgroundColor(UiStyles.dividerColor);
            resultsLayout.addView(
                    divider,
                    new LayoutParams(-1, UiStyles.dp(activity, 1))
            );
        }
        // A non-empty continuation value means more results can be fetched, so a "Load more"
        // button is added at the end.
        if (!((String) results.owner).isEmpty()) {
            resultsLayout.addView(makeButton(
                    "Load more",
                    "add-outline",
                    R.drawable.ic_dw_add,
                    new CompanyCheckAction(this, 1)
            ));
        }
    }

    /**
     * Sends a profile search. append continues the previous result set only when both the trimmed
     * query and the company id match the last search. For example, after searching "java" and then
     * typing "kotlin", "load more" sends an empty continuation and starts over. Any exception
     * while building the request is shown in the status line.
     */
    public final void search(boolean append) {
        try {
            String searchQuery = query.trim();
            String companyId = selectedCompany == null
                    ? "" : selectedCompany.companyId;
            boolean continuing = append && searchQuery.equals(lastQuery)
                    && companyId.equals(lastCompanyId);
            JSONObject params = CommunicatorUtils.buildSearchParams(
                    searchQuery,
                    selectedCompany,
                    continuing ? (String) results.owner : ""
            );
            request(
                    "profile.search",
                    params,
                    new CallTask(
                            this,
                            searchQuery,
                            companyId,
                            continuing,
                            6
                    )
            );
        } catch (Exception error) {
            showError(error.getMessage());
        }
    }

    /**
     * Company search needs at least two characters after trimming. For example, " a " trims to "a"
     * and is rejected before any request. Results are capped at 10.
     */
    public final void searchCompanies() {
        if (companyQuery.trim().length() < 2) {
            showError("Enter at least two characters.");
            return;
        }
        String trimmedQuery = companyQuery.trim();
        request(
                "company.search",
                jsonOf(
                        "query",
                        trimmedQuery,
                        "limit",
                        10
                ),
                new CompanySearchCallback(this, trimmedQuery, 1)
        );
    }

    public final void loadSelfProfile() {
        request(
                "profile.self",
                jsonOf(),
                new ProfileUpdateCallback(this, 0)
        );
    }

    /**
     * Switches to the detail screen before the request, so the empty detail view is drawn while
     * the person loads. It returns early when another request is running so the mode does not
     * change for a request that request() would refuse.
     */
    public final void loadProfileDetail(String profileId) {
        if (loading) {
            return;
        }
        detailProfile = null;
        mode = MODE_COMPANY;
        render();
        request(
                "profile.detail",
                jsonOf("profileId", profileId),
                new CompanySearchCallback(this, profileId, 0)
        );
    }

    public final void refresh() {
        // Because && binds tighter than ||, this returns when the view is dead or when a save-type
        // request is running. An ordinary load is abandoned by finishLoading() in the branches
        // below.
        if (!canUpdate() || loading && saving) {
            return;
        }
        // The company picker goes back to the screen it was opened from, and the detail screen
        // goes back to search. From the edit form or the profile, the action first passes through
        // confirmDiscard so unsaved edits are not lost silently.
        if (mode == MODE_COMPANY_NAME) {
            finishLoading();
            mode = defaultMode;
            render();
        } else if (mode == MODE_COMPANY) {
            finishLoading();
            mode = MODE_SEARCH;
            render();
        } else if (mode == MODE_EDIT) {
            confirmDiscard(new CompanyCheckAction(this, 6));
        } else {
            confirmDiscard(new ControllerRunnable(controller, 18));
        }
    }

    /**
     * Renders a profile card followed by detail rows. With saved true (the user's own profile) it
     * adds the visibility card and the company warning and stops before any contact action. For
     * another person it ends with a chat button, a pending-invitation row or a connection-request
     * button, depending on the contact status.
     */
    public final void showProfileCard(Profile person, boolean saved) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(VERTICAL);
        card.setPadding(
                UiStyles.dp(activity, 12),
                UiStyles.dp(activity, 10),
                UiStyles.dp(activity, 12),
                UiStyles.dp(activity, 10)
        );
        card.setBackground((UiStyles.createRoundedDrawable(
                activity,
                UiStyles.accentLightColor, 8, 0, 0)));
        card.setTag(saved ? "professional:saved-card" : "professional:person-card");
        String name = person.displayName;
        String contactStatus = person.contactStatus;
        ArrayList<String> listToFormat = person.skills;
        String nickname = person.nickname;
        card.addView(makeText(name, 18, true));
        if (!nickname.isEmpty()) {
            card.addView(JsonUtils.createSecondaryText(
                    activity,
                    "@".concat(nickname)
            ));
        }
        String role = JsonUtils.joinNonEmpty(
                person.jobTitle,
                person.company
        );
        if (!role.isEmpty()) {
            card.addView(makeText(role, 15, true));
        }
        // The card previews at most four skills, while the Skills row below lists all of them
        // joined with ", ".
        String skillPreview = JsonUtils.previewList(
                4,
                listToFormat
        );
        if (!skillPreview.isEmpty()) {
            card.addView(JsonUtils.createSecondaryText(
                    activity,
                    skillPreview
            ));
        }
        DialogHelper.addWithSize(-1, -2,
                contentLayout, card);
        if (saved) {
            LinearLayout visibilityCard = JsonUtils.createCard(activity);
            visibilityCard.setTag("professional:visibility-card");
            visibilityCard.addView(makeText(translate("Who can find me"), 14, true));
            visibilityCard.addView(JsonUtils.createSecondaryText(
                    activity,
                    translate(person.directoryOptIn
                            ? "Professional profile enabled"
                            : "Professional profile hidden")
            ));
            TextView note = JsonUtils.createSecondaryText(
                    activity,
                    translate("Edit profile to change directory visibility.")
            );
            note.setPadding(0, UiStyles.dp(activity, 4), 0, 0);
            visibilityCard.addView(note);
            LayoutParams params = new LayoutParams(-1, -2);
            params.topMargin = UiStyles.dp(activity, 8);
            contentLayout.addView(visibilityCard, params);
        }
        addDetailRow("Industry", person.industry);
        if (!listToFormat.isEmpty()) {
            addDetailRow(
                    "Skills",
                    String.join(", ", listToFormat)
            );
        }
        ArrayList<String> languages = person.languages;
        if (!languages.isEmpty()) {
            addDetailRow(
                    "Working languages",
                    String.join(", ", languages)
            );
        }
        addDetailRow("I can help with", person.helpWith);
        addDetailRow("Time zone", person.timeZone);
        // A saved profile whose company needs choosing again gets a warning in the status line,
        // which render() had just cleared.
        if (saved && person.companyNeedsSelection) {
            statusView.setText(translate(
                    "Choose your company again before saving."));
        }
        if (saved) {
            return;
        }
        // Only "accepted" and "pending" are treated specially. Any other status, including null,
        // offers a connection request. For a pending status, the direction decides between
        // "Incoming invitation" and "Invitation pending".
        if ("accepted".equals(contactStatus)) {
            contentLayout.addView(makeButton("Open chat", "chatbubble-outline", R.drawable.ic_dw_chats,
                    new ProfileClickListener(this, person, 0)));
        } else if ("pending".equals(contactStatus)) {
            addDetailRow("Connection", translate(
                    "incoming".equals(person.contactDirection)
                            ? "Incoming invitation"
                            : "Invitation pending"
            ));
        } else {
            contentLayout.addView(makeButton("Request connection", "person-add-outline", R.drawable.ic_dw_add,
                    new ProfileClickListener(this, person, 1)));
        }
    }

    /**
     * Builds an editable list: a heading, a container for the current entries, and an input row.
     * The input is prefilled from the draft's pending skill when key is "skills" and from the
     * pending language for any other key.
     */
    public final void addListEditor(
            LinearLayout layout,
            String label,
            String key,
            ArrayList list,
            int maxItems,
            int maxChars
    ) {
        layout.addView(makeText(translate(label), 14, true));
        LinearLayout entries = newVerticalLayout();
        layout.addView(entries);
        LinearLayout entryRow = new LinearLayout(activity);
        entryRow.setGravity(Gravity.CENTER_VERTICAL);
        EditText entryInput = makeEditText(
                maxChars,
                "skills".equals(key) ? draft.pendingSkill : draft.pendingLanguage,
                DialogHelper.concat("professional:", key, "-entry")
        );
        entryInput.setHint(translate(label));
        entryInput.setSingleLine(true);
        ResultConsumer entryConsumer = new ResultConsumer(this, key, 2);
        entryInput.addTextChangedListener(new ConsumerTextWatcher(entryConsumer, 1));
        entryInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        entryRow.addView(entryInput, new LayoutParams(0, -2, 1));
        // One runnable redraws the entries, and the add task uses it after changing the list
        // within maxItems. Both the add button and the keyboard's done action run the same add
        // task.
        CapturingRunnable renderEntries = new CapturingRunnable(13, this, entries, list, false);
        DeferredTask addEntry = new DeferredTask(this, entryInput, list, maxItems, renderEntries, 1);
        ImageButton addButton = makeIconButton(
                R.drawable.ic_dw_add,
                "add-outline",
                translate("Add") + " " + translate(label)
        );
        addButton.setOnClickListener(new RunOnClick(addEntry, 6));
        entryRow.addView(addButton);
        layout.addView(entryRow);
        entryInput.setOnEditorActionListener(new EditorActionHandler2(addEntry, 2));
        // Fills the entry container once at build time so the existing items appear immediately.
        renderEntries.run();
    }

    /**
     * The button shows the current company name, or when there is none, "Filter by company" for
     * the search filter or "Choose company" for the profile. A clear button is added only when a
     * company is set.
     */
    public final void addCompanyFilter(LinearLayout layout, String companyName, boolean filter) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        Button chooseButton = makeButton(
                companyName.isEmpty() ? filter ? "Filter by company" : "Choose company" : companyName,
                "business-outline",
                R.drawable.ic_dw_company,
                new StateUpdater(this, filter)
        );
        chooseButton.setTag(filter ? "professional:company-filter" : "professional:company");
        row.addView(chooseButton, new LayoutParams(0, -2, 1));
        if (!companyName.isEmpty()) {
            ImageButton clearButton = makeIconButton(
                    R.drawable.ic_dw_close,
                    "close-outline",
                    "Clear company"
            );
            clearButton.setTag("professional:clear-company");
            clearButton.setOnClickListener(new DraftActionClickListener(this, filter));
            row.addView(clearButton);
        }
        layout.addView(row);
    }

    /**
     * Adds a collapsible section. The click listener from makeButton is replaced by the toggle
     * runnable bound to the body, the consumer and the header.
     */
    public final void addSection(String title, boolean expanded, Consumer consumer) {
        Button header = makeButton(
                title,
                "chevron-forward-outline",
                R.drawable.ic_dw_forward,
                new androidx.emoji2.text.p_2(11)
        );
        LinearLayout body = newVerticalLayout();
        header.setTag("professional:section:".concat(title));
        CapturingRunnable toggle = new CapturingRunnable(body, consumer, header, 12);
        header.setOnClickListener(new RunOnClick(toggle, 5));
        LayoutParams params = new LayoutParams(-1, -2);
        contentLayout.addView(header, params);
        contentLayout.addView(body);
        // An expanded section is filled by the consumer right away and marked with a selected,
        // 90-degree-rotated header. A collapsed section starts hidden and the consumer is not
        // called here.
        if (expanded) {
            body.setVisibility(VISIBLE);
            consumer.accept(body);
            header.setSelected(true);
            header.setRotation(90.0F);
            return;
        }
        body.setVisibility(GONE);
    }

    /**
     * Adds a label above a single text input. The label is linked to the input through a generated
     * view id for accessibility, and every text change is passed to the consumer. The input is
     * returned so callers can adjust IME behaviour.
     */
    public final EditText addLabeledField(
            LinearLayout layout,
            String label,
            String key,
            String value,
            int maxChars,
            Consumer consumer
    ) {
        TextView labelView = makeText(translate(label), 14, true);
        labelView.setPadding(0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 2));
        layout.addView(labelView);
        EditText input = makeEditText(maxChars, value, "professional:".concat(key));
        input.setId(View.generateViewId());
        labelView.setLabelFor(input.getId());
        input.addTextChangedListener(new ConsumerTextWatcher(consumer, 1));
        layout.addView(input, new LayoutParams(-1, -2));
        return input;
    }

    /**
     * Shows a confirm dialog only when the view can update and is idle. Cancel just closes the
     * dialog, and the action is passed to the positive-button listener. The dialog is stored in
     * the field so release() can dismiss it.
     */
    public final void confirmAction(String title, Runnable action) {
        if (canUpdate() && !loading) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(translate(title))
                    .setNegativeButton(translate("Cancel"), null)
                    .setPositiveButton(translate("Confirm"), new ConfirmListener(this, action, 0))
                    .show();
        }
    }

    // Asks before dropping unsaved profile edits; runs the action right away when nothing changed.
    public final void confirmDiscard(Runnable action) {
        // Without a draft, or when the draft matches the saved profile, any non-save load is
        // stopped, the draft is dropped and the action runs immediately.
        if ((!loading || !saving) && canUpdate()) {
            ProfileDraft current = draft;
            if (current != null) {
                Profile saved = profile;
                // Any text typed into a pending entry, or any field that differs from the saved
                // profile, counts as an unsaved change. A missing saved profile also counts.
                // Company id and name use Objects.equals so nulls compare safely, and the skill
                // and language lists compare element by element in order.
                if (saved == null
                        || !current.pendingSkill.trim().isEmpty()
                        || !current.pendingLanguage.trim().isEmpty()
                        || current.directoryOptIn != saved.directoryOptIn
                        || current.companyLocked != saved.companyNeedsSelection
                        || !Objects.equals(current.companyId, saved.companyId)
                        || !Objects.equals(current.companyName, saved.company)
                        || !current.jobTitle.equals(saved.jobTitle)
                        || !current.industry.equals(saved.industry)
                        || !current.helpWith.equals(saved.helpWith)
                        || !current.timeZone.equals(saved.timeZone)
                        || !current.skills.equals(saved.skills)
                        || !current.languages.equals(saved.languages)) {
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle(translate("Discard profile changes?"))
                            .setNegativeButton(translate("Keep editing"), null)
                            .setPositiveButton(translate("Discard"), new ConfirmListener(this, action, 1))
                            .show();
                    return;
                }
            }
            finishLoading();
            draft = null;
            action.run();
        }
    }

    // Runs the command in the background under a new request generation.
    public final void request(
            String command,
            JSONObject payload,
            JsonCallback3 callback
    ) {
        if (!canUpdate() || loading) {
            return;
        }
        // Payloads that fail validation never reach the executor, and the user sees a generic
        // error instead.
        if (!ProfileValidator.isValidRequest(
                command,
                payload
        )) {
            showError("Check the fields and try again.");
            return;
        }
        // The new generation is passed to the background task, so the task's result can be matched
        // against requestCounter.
        int generation = ++requestCounter;
        loading = true;
        // Commands ending in ".save" or ".create", and "contact.request", count as saves. For
        // example, "profile.save" sets saving and "profile.search" does not. Only saves disable
        // the whole content area, and only they block finishLoading() and refresh().
        saving = command.endsWith(".save")
                || command.endsWith(".create")
                || command.equals("contact.request");
        statusView.setText("");
        progressBar.setVisibility(VISIBLE);
        refreshButton.setEnabled(false);
        saveButton.setEnabled(false);
        if (saving) {
            setEnabledRecursive(contentLayout, false);
        }
        executor.execute(new ApiResponseTask(
                this,
                generation,
                command,
                payload,
                callback
        ));
    }

    /**
     * Abandons a running read request. The counter bump leaves its generation out of date. It does
     * nothing for a save, so a save cannot be cancelled from here. The save button is not
     * re-enabled here, because render() recomputes it.
     */
    public final void finishLoading() {
        if (!loading || saving) {
            return;
        }
        requestCounter++;
        loading = false;
        progressBar.setVisibility(INVISIBLE);
        refreshButton.setEnabled(true);
    }

    /**
     * True only while the view is alive, the session reported by the controller's owner is valid,
     * and the activity is neither finishing nor destroyed.
     */
    public final boolean canUpdate() {
        return !destroyed
                && ((ProfessionalNetworkActivity) controller.owner).isSessionValid()
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    /**
     * A null message falls back to a generic error text, and either way the text is passed through
     * translate() first.
     */
    public final void showError(String message) {
        statusView.setText(translate(message == null
                ? "Could not complete this request."
                : message));
    }

    /**
     * Creates a styled single-value text input. The length filter is set before setText, so an
     * initial value longer than maxChars is also cut. The IME action defaults to "next", and
     * callers override it for search or done.
     */
    public final EditText makeEditText(int maxChars, String text, String tag) {
        EditText input = new EditText(activity);
        input.setTag(tag);
        input.setTextSize(16);
        input.setMinHeight(UiStyles.dp(activity, 48));
        input.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        );
        input.setTextColor(UiStyles.textColor);
        input.setHintTextColor(UiStyles.mutedTextColor);
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxChars)
        });
        input.setText(text);
        input.setPadding(
                UiStyles.dp(activity, 8),
                UiStyles.dp(activity, 8),
                UiStyles.dp(activity, 8),
                UiStyles.dp(activity, 8)
        );
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        return input;
    }

    public final Button makeButton(
            String textKey,
            String iconName,
            int iconResourceId,
            Runnable action
    ) {
        // When the named asset icon can be loaded, it replaces the resource icon at the start
        // edge, tinted in the accent colour and sized to 22 dp. Clicks are routed to the action
        // through a BoundClickListener.
        Button button = UiStyles.createTextButton(
                activity,
                translate(textKey),
                iconResourceId,
                UiStyles.textColor,
                48
        );
        Drawable icon = loadIcon(iconName);
        if (icon != null) {
            icon.setTint(UiStyles.accentColor);
            icon.setBounds(0, 0, UiStyles.dp(
                    activity,
                    22), UiStyles.dp(activity, 22));
            button.setCompoundDrawablesRelative(
                    icon,
                    null,
                    null,
                    null
            );
        }
        button.setOnClickListener(new BoundClickListener(this, action, 16));
        return button;
    }

    /**
     * Creates an icon button with the translated description. An asset icon of the same name
     * overrides the bundled resource when it can be read.
     */
    public final ImageButton makeIconButton(
            int resource,
            String iconName,
            String description
    ) {
        ImageButton result = JsonUtils.createIconButton(
                activity,
                resource,
                translate(description),
                false
        );
        Drawable icon = loadIcon(iconName);
        if (icon != null) {
            result.setImageDrawable(icon);
        }
        return result;
    }

    /**
     * Reads "professional-network-icons/<name>.png" from the app assets, closing the stream
     * afterwards. Any failure, such as a missing file, returns null so callers keep their resource
     * fallback.
     */
    public final Drawable loadIcon(String name) {
        try (InputStream input = activity.getAssets().open(
                "professional-network-icons/" + name + ".png"
        )) {
            return Drawable.createFromStream(
                    input,
                    name
            );
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Creates a label in the standard text colour, choosing bold or normal weight from the flag.
     */
    public final TextView makeText(String text, int size, boolean bold) {
        return UiStyles.createLabel(
                activity,
                text,
                size,
                UiStyles.textColor,
                bold ? Typeface.BOLD : Typeface.NORMAL
        );
    }

    /**
     * Adds a muted label and its value to the content area. Rows with a null or empty value are
     * skipped entirely.
     */
    public final void addDetailRow(String label, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        TextView labelView = makeText(translate(label), 13, true);
        labelView.setTextColor(UiStyles.mutedTextColor);
        labelView.setPadding(
                0,
                UiStyles.dp(activity, 14),
                0,
                UiStyles.dp(activity, 3)
        );
        contentLayout.addView(labelView);
        contentLayout.addView(makeText(value, 16, false));
    }

    /**
     * Creates a vertical LinearLayout on the activity context, used for every stacked container.
     */
    public final LinearLayout newVerticalLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(VERTICAL);
        return layout;
    }

    /**
     * Looks up the text in the current session language, read from the activity that owns the
     * controller.
     */
    public final String translate(String text) {
        return Localizer.translate(
                text,
                ((ProfessionalNetworkActivity) controller.owner).session.getLanguage()
        );
    }
}
