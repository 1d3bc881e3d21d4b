/*
 * Implements an in-conversation search bar that filters a Conversation2's messages by query text,
 * an optional group sender and a filter mode, and keeps an ordered list of matching message ids.
 * search rebuilds that list, then calls updateCounter to show the position and a text snippet, and
 * updateHighlights to walk the message views under parentLayout and mark matching text. step moves
 * the current index with wrap-around and reports the chosen id through onMatchSelected. The closed
 * flag, set by close or by detaching from the window, stops further searching and stepping;
 * detaching also drops the layout listener and strips highlight spans.
 */
package com.dw.communication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.mapping.ModeMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A find-in-page search UI panel for navigating and highlighting matching messages.
 *
 * <p>This class manages searching through a {@link Conversation2} object, filtering results by
 * various criteria (all messages, photos, files, links), highlighting matching text in views,
 * and providing navigation between matches.</p>
 */
public final class SearchPanel extends LinearLayout {
    public final Conversation2 conversation;
    public final LinearLayout parentLayout;
    public final ScrollView scrollView;
    public final EditText queryField;
    public final TextView counterLabel;
    public final TextView snippetLabel;
    public final Spinner senderSpinner;
    public final ImageButton previousButton;
    public final ImageButton nextButton;
    /**
     * Checked before searching, stepping, snippet clicks and snippet building, so the panel can go
     * inert without being closed.
     */
    public final BooleanSupplier isEnabled;
    public final java.util.function.Consumer onMatchSelected;
    /**
     * Maps a ChatMessage to a display string; used as a second text source for matching, for the
     * snippet and inside contentHash.
     */
    public final ChatStateCallback textExtractor;

    public final int textColor;
    public final ArrayList filterButtons = new ArrayList();
    /**
     * Ordered ids of matching messages, in the same order as conversation.messages; matchIndex
     * points into this list.
     */
    public final ArrayList matches = new ArrayList();
    /**
     * TextViews that currently carry highlight spans; weak keys let recycled or discarded views
     * drop out without an explicit removal.
     */
    public final WeakHashMap highlighted = new WeakHashMap();
    public final LayoutWatcher layoutListener = new LayoutWatcher(this, 0);

    public int filterMode = 1;
    /**
     * Stays at -1 exactly when matches is empty; otherwise it is a valid index into matches.
     */
    public int matchIndex = -1;
    /**
     * Fingerprint of the searchable content, recorded once at construction from contentHash().
     */
    public int contentHash;
    public boolean closed;
    /**
     * Re-entrancy guard: search returns at once while this is set, so a nested call caused by its
     * own UI updates does nothing.
     */
    public boolean searching;
    /**
     * Raised only while populateSenders replaces the spinner adapter and restores the selection.
     */
    public boolean populatingSenders;
    public String selectedSender = "";

    /**
     * Constructs a new SearchPanel.
     *
     * @param context The context to use for creating views.
     * @param conversation The {@link Conversation2} object to search through.
     * @param parentLayout The parent layout containing the messages.
     * @param scrollView The scroll view containing the messages.
     * @param isEnabled A predicate indicating if searching is enabled.
     * @param onMatchSelected Callback triggered when a match is selected.
     * @param textExtractor Callback to extract text from a {@link ChatMessage}.
     */
    public SearchPanel(Context context, Conversation2 conversation, LinearLayout parentLayout,
            ScrollView scrollView, BooleanSupplier isEnabled, java.util.function.Consumer onMatchSelected, ChatStateCallback textExtractor) {
        super(context);
        this.textColor = UiStyles.textColor;
        this.conversation = conversation;
        this.parentLayout = parentLayout;
        this.scrollView = scrollView;
        this.isEnabled = isEnabled;
        this.onMatchSelected = onMatchSelected;
        this.textExtractor = textExtractor;
        setOrientation(VERTICAL);
        setPadding(dp(8), dp(3), dp(8), dp(3));
        setBackgroundColor(UiStyles.surfaceColor);
        setContentDescription("Search messages");

        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        queryField = new EditText(context);
        queryField.setTextSize(14);
        queryField.setTextColor(textColor);
        queryField.setHintTextColor(textColor);
        queryField.setSingleLine(true);
        // Group conversations get group wording; the same test gates the sender spinner and sender
        // filtering.
        queryField.setHint("Group".equalsIgnoreCase(conversation.type)
                ? "Search this group" : "Search messages");
        queryField.setContentDescription("Group".equalsIgnoreCase(conversation.type)
                ? "Search cached group messages" : "Search cached messages");
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setPadding(dp(8), 0, dp(4), 0);
        searchRow.addView(queryField, new LinearLayout.LayoutParams(0,
                dp(48), 1));
        previousButton = JsonUtils.createIconButton(getContext(), R.drawable.ic_dw_chevron,
                "Previous result", false);
        // One chevron drawable serves both buttons; rotating it 270 and 90 degrees makes it point
        // opposite ways.
        previousButton.setRotation(270f);
        nextButton = JsonUtils.createIconButton(getContext(), R.drawable.ic_dw_chevron,
                "Next result", false);
        nextButton.setRotation(90f);
        ImageButton closeButton = JsonUtils.createIconButton(getContext(), R.drawable.ic_dw_close,
                "Close search", false);
        closeButton.setRotation(0f);
        searchRow.addView(previousButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        searchRow.addView(nextButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        searchRow.addView(closeButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        addView(searchRow, new LayoutParams(-1, -2));

        LinearLayout filterRow = new LinearLayout(context);
        filterRow.setGravity(Gravity.CENTER_VERTICAL);
        HorizontalScrollView filterScroll = new HorizontalScrollView(context);
        filterScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout filterButtonLayout = new LinearLayout(context);
        String[] filterLabels = new String[]{"All", "Photos", "Files", "Links"};
        for (int index = 0; index < filterLabels.length; index++) {
            Button button = new Button(context);
            button.setText(filterLabels[index]);
            button.setTextSize(12);
            button.setAllCaps(false);
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(dp(10), 0, dp(10), 0);
            button.setContentDescription(filterLabels[index]);
            // The filter mode for each button comes from ModeMapper.values(4) at the button's
            // position; search later restyles buttons by the same lookup, so that order must not
            // change.
            final int mode = ModeMapper.values(4)[index];
            button.setOnClickListener(click -> {
                filterMode = mode;
                // A filter change resets to the first match and does not send it to
                // onMatchSelected.
                search(true, false);
            });
            filterButtonLayout.addView(button, new LinearLayout.LayoutParams(-2, dp(34)));
            filterButtons.add(button);
        }
        filterScroll.addView(filterButtonLayout);
        filterRow.addView(filterScroll, new LinearLayout.LayoutParams(0, dp(34), 1));
        counterLabel = new TextView(context);
        counterLabel.setTextSize(11);
        counterLabel.setTextColor(textColor);
        counterLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        counterLabel.setPadding(dp(5), 0, dp(2), 0);
        counterLabel.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        filterRow.addView(counterLabel, new LinearLayout.LayoutParams(-2, -1));
        addView(filterRow, new LayoutParams(-1, dp(34)));

        snippetLabel = new TextView(context);
        snippetLabel.setTextColor(textColor);
        snippetLabel.setTextSize(12);
        snippetLabel.setMaxLines(3);
        snippetLabel.setPadding(dp(8), dp(3), dp(8), dp(3));
        snippetLabel.setVisibility(GONE);
        // Tapping the snippet re-sends the current match, but only while searching is enabled and
        // a match is selected.
        snippetLabel.setOnClickListener(click -> {
            if (isEnabled.getAsBoolean() && !matches.isEmpty() && matchIndex >= 0) {
                String id = (String) matches.get(matchIndex);
                onMatchSelected.accept(id);
            }
        });
        addView(snippetLabel, new LayoutParams(-1, -2));

        senderSpinner = new Spinner(context);
        senderSpinner.setContentDescription("Filter group messages by sender");
        // The spinner is always built and filled, so selectedSenderKey works for any conversation,
        // but it is shown only for groups.
        populateSenders();
        if ("Group".equalsIgnoreCase(this.conversation.type)) {
            addView(senderSpinner, new LayoutParams(-1, dp(36)));
        }

        // Listeners are attached after the spinner is filled, so filling it does not go through
        // these handlers.
        senderSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, 1));
        queryField.addTextChangedListener(new TextChangeWatcher(this, 6));
        previousButton.setOnClickListener(v -> step(-1));
        nextButton.setOnClickListener(v -> step(1));
        closeButton.setOnClickListener(v -> close());
        queryField.setOnEditorActionListener(new EditorActionHandler2(this, 1));
        // The fingerprint is taken before the first search so it matches the content that search
        // sees.
        contentHash = contentHash();
        // Initial search selects the first match (if any) without notifying the caller.
        search(true, false);
    }

    /**
     * Gets the {@link SearchPanel} instance associated with the given scroll view, if any.
     */
    public static SearchPanel findFor(ScrollView scrollView) {
        // Walks up from the scroll view through each ancestor ViewGroup and checks that ancestor's
        // direct children, so a panel placed as a sibling of the scroll view or of any of its
        // ancestors is found. A closed panel is skipped even if it is still attached.
        if (scrollView != null) {
            ViewParent parent = scrollView.getParent();
            while (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                for (int index = 0; index < group.getChildCount(); index++) {
                    View child = group.getChildAt(index);
                    if (child instanceof SearchPanel) {
                        SearchPanel panel = (SearchPanel) child;
                        if (panel.scrollView == scrollView && !panel.closed) {
                            return panel;
                        }
                    }
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Returns true if a search panel is already associated with the given scroll view.
     */
    public static boolean hasPanelFor(ScrollView scrollView) {
        return findFor(scrollView) != null;
    }

    public final void updateHighlights() {
        // Holds message ids, not views: it is the id set that decides which message rows are
        // searched for text views.
        HashSet targetViews = new HashSet(matches);
        HashSet viewsToHighlight = new HashSet();
        for (int index = 0; index < parentLayout.getChildCount(); index++) {
            View child = parentLayout.getChildAt(index);
            Object tag = child.getTag();
            if (tag instanceof ChatMessage) {
                ChatMessage entry = (ChatMessage) tag;
                // Muted and locked messages are never highlighted, even when their id is in the
                // match list.
                if (!entry.muted && !entry.locked && targetViews.contains(entry.id)) {
                    findMatchingViews(child, entry, viewsToHighlight);
                }
            }
        }
        // Copies the keys first because highlighted is changed during the loop; views that no
        // longer match are cleared with an empty query and forgotten.
        for (TextView view : (ArrayList<TextView>) new ArrayList(highlighted.keySet())) {
            if (!viewsToHighlight.contains(view)) {
                highlight(view, "");
                highlighted.remove(view);
            }
        }
        String query = queryField.getText().toString();
        // Every view still matching is re-highlighted with the live query text, so typing
        // refreshes spans on views that stay in the set.
        for (TextView view : (HashSet<TextView>) viewsToHighlight) {
            highlight(view, query);
            highlighted.put(view, Boolean.TRUE);
        }
    }

    public static void findMatchingViews(View view, ChatMessage entry, HashSet matches) {
        // An invisible view is skipped along with its whole subtree, so hidden rows are never
        // highlighted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView and are excluded so controls inside a message row
        // are never styled.
        if (view instanceof TextView && !(view instanceof Button) && !(view instanceof EditText)) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            String[] candidates = new String[]{entry.body, entry.translation, entry.label,
                    entry.channel, entry.conversationId, entry.footer};
            for (String candidate : candidates) {
                // A view counts only if its whole text equals one of the message's fields; for the
                // translation, a text that ends with it also counts, which covers a view that
                // shows the translation after other text.
                if (candidate != null && !candidate.isEmpty() && (text.equals(candidate)
                        || candidate.equals(entry.translation) && text.endsWith(candidate))) {
                    matches.add(textView);
                    break;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                findMatchingViews(group.getChildAt(index), entry, matches);
            }
        }
    }

    public static void highlight(TextView textView, String query) {
        CharSequence text = textView.getText();
        ArrayList ranges = CommunicatorUtils.findHighlightRanges(text, query);
        // Span lookups need a Spanned, so plain text is wrapped only for reading here.
        Spanned spanned = text instanceof Spanned
                ? (Spanned) text : new SpannableString(text);
        HighlightSpan[] existingSpans = spanned.getSpans(0, spanned.length(), HighlightSpan.class);
        TextColorSpan[] existingColorSpans = spanned.getSpans(0, spanned.length(), TextColorSpan.class);
        // If the counts of both span types equal the new range count and each highlight span sits
        // at the same start and end as the range at the same index, the text is left untouched,
        // avoiding a needless setText and relayout.
        boolean sameRanges = existingSpans.length == ranges.size()
                && existingColorSpans.length == ranges.size();
        for (int index = 0; sameRanges && index < existingSpans.length; index++) {
            IntPair range = (IntPair) ranges.get(index);
            sameRanges = spanned.getSpanStart(existingSpans[index]) == range.first
                    && spanned.getSpanEnd(existingSpans[index]) == range.second;
        }
        if (sameRanges) {
            return;
        }
        // All old highlight and colour spans are removed before new ones are added, so repeated
        // calls never stack spans; clearHighlights and updateHighlights pass an empty query to
        // strip them.
        SpannableString spannable = new SpannableString(text);
        for (HighlightSpan span : existingSpans) {
            spannable.removeSpan(span);
        }
        for (TextColorSpan span : existingColorSpans) {
            spannable.removeSpan(span);
        }
        for (IntPair range : (ArrayList<IntPair>) ranges) {
            // Each range gets a background highlight and a text colour span over the same
            // exclusive bounds, so text typed next to a match is not styled.
            spannable.setSpan(new HighlightSpan(UiStyles.accentLightColor), range.first, range.second,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new TextColorSpan(UiStyles.textColor), range.first, range.second,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    public final void clearHighlights() {
        for (TextView view : (ArrayList<TextView>) new ArrayList(highlighted.keySet())) {
            highlight(view, "");
        }
        highlighted.clear();
    }

    public final void close() {
        // Idempotent: a second call, including one from the close button after detaching, returns
        // early.
        if (closed) {
            return;
        }
        closed = true;
        snippetLabel.setText("");
        ScrollView view = scrollView;
        // The scroll offset is read before highlights are cleared and the panel is removed, since
        // both can change the layout of the scrolled content.
        int scrollY = view.getScrollY();
        clearHighlights();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
        }
        // Removing the panel triggers onDetachedFromWindow, which unregisters the layout listener.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Posted to the scroll view's queue so the task, given the saved offset, runs after the
        // removal has been laid out.
        view.post(new DelayedTask(this, scrollY, 4));
    }

    public final int dp(int value) {
        // Converts density-independent pixels to pixels, rounding to the nearest whole pixel; for
        // example 8 at density 2.75 gives 22.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void step(int direction) {
        if (closed || matches.isEmpty() || !isEnabled.getAsBoolean()) {
            return;
        }
        // floorMod wraps both ways: with 5 matches, stepping -1 from index 0 gives 4, and +1 from
        // index 4 gives 0.
        matchIndex = Math.floorMod(matchIndex + direction, matches.size());
        updateCounter();
        String id = (String) matches.get(matchIndex);
        onMatchSelected.accept(id);
    }

    public final void search(boolean firstMatch, boolean notify) {
        if (!closed && !searching && isEnabled.getAsBoolean()) {
            searching = true;
            // The id of the current match is saved before the list is cleared, so a refresh can
            // keep the user on the same message.
            String currentId = matchIndex >= 0 && matchIndex < matches.size()
                    ? (String) matches.get(matchIndex) : "";
            matches.clear();
            String query = queryField.getText().toString();
            String senderFilter = selectedSenderKey();
            int currentFilterMode = filterMode;
            ArrayList filteredMatches = new ArrayList();
            Conversation2 conversation = this.conversation;
            if (conversation != null) {
                String needle = (query == null ? "" : query).trim().toLowerCase(Locale.ROOT);
                // Sender filtering applies only to group conversations; elsewhere any spinner
                // value is ignored.
                if (!"Group".equalsIgnoreCase(conversation.type) || senderFilter == null) {
                    senderFilter = "";
                }
                // Modes 0 and 1 mean "all"; with no query and no sender there is nothing to match
                if (!needle.isEmpty() || !senderFilter.isEmpty()
                        || currentFilterMode != 0 && currentFilterMode != 1) {
                    Pattern linkPattern = ContactHelper.URL_PATTERN;
                    // One pass over all messages in order; an entry must pass the contact check,
                    // then the mode filter, then the sender filter, then the text test.
                    for (ChatMessage entry : (ArrayList<ChatMessage>) conversation.messages) {
                        boolean included;
                        if (!ContactHelper.isValidContact(entry)) {
                            included = false;
                        } else if (currentFilterMode == 0 || currentFilterMode == 1) {
                            included = true;
                        } else {
                            String status = entry.status;
                            if (status == null) {
                                status = "";
                            }
                            String type = status.trim().toLowerCase(Locale.ROOT);
                            String channel = entry.channel;
                            if (channel == null) {
                                channel = "";
                            }
                            String fileName = channel.toLowerCase(Locale.ROOT);
                            // A message counts as a photo if its trimmed, lower-cased status names
                            // an image type or its channel ends in a known image extension, for
                            // example a status of image/png or a channel ending in .jpeg.
                            boolean isImage = type.startsWith("image/") || type.equals("image")
                                    || type.equals("photo") || type.equals("gif")
                                    || fileName.matches(".*\\.(png|jpe?g|gif|webp|heic|heif|bmp|avif)$");
                            if (currentFilterMode == 2) {
                                included = isImage;
                            } else if (currentFilterMode == 3) {
                                // Files exclude anything already counted as a photo; any non-empty
                                // channel is enough, otherwise the status must name a file, audio,
                                // video or text type.
                                included = !isImage && (!fileName.isEmpty() || type.equals("file")
                                        || type.equals("document") || type.equals("audio")
                                        || type.equals("video") || type.equals("voice")
                                        || type.startsWith("application/") || type.startsWith("text/")
                                        || type.startsWith("audio/") || type.startsWith("video/"));
                            } else {
                                String body = entry.body;
                                if (body == null) {
                                    body = "";
                                }
                                // Link mode first looks for a URL in the body, then falls back to
                                // link-typed attachment objects whose href also matches the URL
                                // pattern.
                                included = linkPattern.matcher(body).find();
                                if (!included) {
                                    try {
                                        String attachments = entry.attachments;
                                        // A null attachments value becomes empty text, which
                                        // cannot be parsed as a JSON array; that and any other
                                        // parse error land in the catch and exclude the message.
                                        JSONArray array = new JSONArray(attachments == null ? "" : attachments);
                                        for (int index = 0; index < array.length() && !included; index++) {
                                            JSONObject object = array.optJSONObject(index);
                                            included = object != null && "link".equals(object.optString("type"))
                                                    && linkPattern.matcher(object.optString("href")).find();
                                        }
                                    } catch (Exception e) {
                                        included = false;
                                    }
                                }
                            }
                        }
                        // Group sender matching compares dedupe keys, the same keys the spinner
                        // options carry.
                        if (included && (senderFilter.isEmpty()
                                || ContactHelper.buildDedupeKey(entry).equals(senderFilter))) {
                            // The search text is tried first; only when it lacks the needle is the
                            // extractor's text lower-cased and tested. An empty needle is found in
                            // any string, so every filtered entry matches.
                            if (!ContactHelper.buildSearchText(entry).contains(needle)) {
                                String extracted = (String) textExtractor.apply(entry);
                                if (extracted == null) {
                                    extracted = "";
                                }
                                if (!extracted.toLowerCase(Locale.ROOT).contains(needle)) {
                                    continue;
                                }
                            }
                            filteredMatches.add(entry.id);
                        }
                    }
                }
            }
            matches.addAll(filteredMatches);
            // A fresh search starts at the first match; otherwise the saved id is looked up again,
            // and if it is gone indexOf gives -1, which Math.max turns into 0.
            matchIndex = firstMatch ? 0 : Math.max(0, matches.indexOf(currentId));
            if (matches.isEmpty()) {
                matchIndex = -1;
            }
            for (int index = 0; index < filterButtons.size(); index++) {
                Button button = (Button) filterButtons.get(index);
                // The selected filter button is drawn inverted, with the text colour as its
                // rounded background and the background colour as its text.
                button.setSelected(filterMode == ModeMapper.values(4)[index]);
                button.setTextColor(button.isSelected() ? UiStyles.backgroundColor : textColor);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(button.isSelected() ? textColor : Color.TRANSPARENT);
                drawable.setCornerRadius(dp(4));
                button.setBackground(drawable);
            }
            updateCounter();
            updateHighlights();
            // The guard is released before notifying, so the callback may itself start a new
            // search.
            searching = false;
            if (notify && matchIndex >= 0) {
                String id = (String) matches.get(matchIndex);
                onMatchSelected.accept(id);
            }
        }
    }

    public final String selectedSenderKey() {
        Object selectedItem = senderSpinner.getSelectedItem();
        // Returns an empty key for non-group conversations or when the selected item is not a
        // SenderOption, which search treats as no sender filter.
        return "Group".equalsIgnoreCase(conversation.type)
                && selectedItem instanceof SenderOption
                ? ((SenderOption) selectedItem).key : "";
    }

    public final int contentHash() {
        Conversation2 conversation = this.conversation;
        // Starts from the message count and folds in six string hashes per non-null message,
        // multiplying by 31 each time; an edit to any of these fields, or a change in order,
        // usually changes the result.
        int result = conversation.messages.size();
        for (ChatMessage entry : (ArrayList<ChatMessage>) conversation.messages) {
            if (entry != null) {
                result = result * 31 + ContactHelper.buildSearchText(entry).hashCode();
                result = result * 31 + ((String) textExtractor.apply(entry)).hashCode();
                result = result * 31 + ContactHelper.buildDedupeKey(entry).hashCode();
                result = result * 31 + String.valueOf(entry.id).hashCode();
                result = result * 31 + String.valueOf(entry.status).hashCode();
                result = result * 31 + String.valueOf(entry.attachments).hashCode();
            }
        }
        return result;
    }

    public final void populateSenders() {
        // The previous key is read before the adapter is swapped so the same sender can be
        // selected again afterwards.
        String currentSenderKey = senderSpinner == null ? "" : selectedSenderKey();
        populatingSenders = true;
        ArrayList senders = new ArrayList();
        // All senders has the empty key and is added before the others are sorted, so it stays
        // first.
        senders.add(new SenderOption("", "All senders"));
        if ("Group".equalsIgnoreCase(conversation.type)) {
            ArrayList entries = conversation.messages;
            LinkedHashMap byKey = new LinkedHashMap();
            if (entries != null) {
                for (ChatMessage entry : (ArrayList<ChatMessage>) entries) {
                    if (ContactHelper.isValidContact(entry)) {
                        String key = ContactHelper.buildDedupeKey(entry);
                        // The display name falls back from conversationId to sender to Unknown
                        // sender, and a non-empty footer is appended in parentheses.
                        String name = entry.conversationId;
                        if (name == null) {
                            name = "";
                        }
                        if (name.isEmpty()) {
                            name = entry.sender;
                            if (name == null) {
                                name = "";
                            }
                        }
                        if (name.isEmpty()) {
                            name = "Unknown sender";
                        }
                        String footer = entry.footer;
                        if (footer == null) {
                            footer = "";
                        }
                        if (!footer.isEmpty()) {
                            name = name + " (" + entry.footer + ")";
                        }
                        // Only the first message seen for each dedupe key names that sender, and
                        // the map keeps first-seen order.
                        if (!byKey.containsKey(key)) {
                            byKey.put(key, new SenderOption(key, name));
                        }
                    }
                }
            }
            // Count how often each label occurs so duplicates can be told apart
            HashMap labelCounts = new HashMap();
            for (SenderOption option : (Collection<SenderOption>) byKey.values()) {
                String lowered = option.label.toLowerCase(Locale.ROOT);
                labelCounts.put(lowered, ((Integer) labelCounts.getOrDefault(lowered, 0)).intValue() + 1);
            }
            ArrayList unique = new ArrayList();
            for (SenderOption option : (Collection<SenderOption>) byKey.values()) {
                String key = option.key;
                String label = option.label;
                // When two or more senders share a label, ignoring case, those with an email: key
                // get the key after that prefix added in angle brackets; for example key email:abc
                // and label Sam become Sam <abc>.
                if (((Integer) labelCounts.get(label.toLowerCase(Locale.ROOT))).intValue() > 1
                        && key.startsWith("email:")) {
                    label = label + " <" + key.substring(6) + ">";
                }
                unique.add(new SenderOption(key, label));
            }
            unique.sort(new SortComparator(0));
            senders.addAll(unique);
        }
        ArrayAdapter adapter = new ArrayAdapter(getContext(),
                android.R.layout.simple_spinner_item, senders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        senderSpinner.setAdapter(adapter);
        // If the old key is no longer listed, no selection is made here and the spinner stays on
        // the adapter's default item.
        for (int index = 0; index < senders.size(); index++) {
            if (((SenderOption) senders.get(index)).key.equals(currentSenderKey)) {
                senderSpinner.setSelection(index);
            }
        }
        // The cached key is refreshed from the spinner so it matches the selection now in force.
        selectedSender = selectedSenderKey();
        populatingSenders = false;
    }

    public final void updateCounter() {
        // The shown position is one-based: matchIndex 2 of 7 matches reads 3 of 7.
        String counterText = matches.isEmpty() ? "0 matches" : matchIndex + 1 + " of " + matches.size();
        counterLabel.setText(counterText);
        previousButton.setEnabled(!matches.isEmpty());
        nextButton.setEnabled(!matches.isEmpty());
        previousButton.setAlpha(1f);
        nextButton.setAlpha(1f);
        String snippet = "";
        // The snippet is built only for a selected match while searching is enabled; otherwise it
        // is cleared and hidden.
        if (matchIndex >= 0 && isEnabled.getAsBoolean()) {
            Iterator iterator = conversation.messages.iterator();
            while (iterator.hasNext()) {
                ChatMessage entry = (ChatMessage) iterator.next();
                // The current match is found by comparing message ids in conversation order; the
                // loop stops at the first message with that id.
                if (!((String) matches.get(matchIndex)).equals(entry.id)) {
                    continue;
                }
                String text = (String) textExtractor.apply(entry);
                ArrayList ranges = CommunicatorUtils.findHighlightRanges(text, queryField.getText().toString());
                // A message that matched only through its search text may have no range in the
                // extracted text, and then no snippet is shown.
                if (!ranges.isEmpty()) {
                    // The window starts 50 characters before the first match and spans at most 280
                    // characters; for a match at 120 in 300 characters of text, it covers 70 to
                    // 300.
                    int start = Math.max(0, ((IntPair) ranges.get(0)).first - 50);
                    int end = Math.min(text.length(), start + 280);
                    snippet = "Private transcript: " + text.substring(start, end);
                }
                break;
            }
        }
        snippetLabel.setVisibility(snippet.isEmpty() ? View.GONE : View.VISIBLE);
        snippetLabel.setText(snippet);
        // The snippet gets the same span styling as the message views.
        highlight(snippetLabel, queryField.getText().toString());
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout listener is registered on the messages layout only while the panel is
        // attached; detaching removes it.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching closes the panel even without close(), so findFor no longer returns it and
        // search and step do nothing.
        closed = true;
        snippetLabel.setText("");
        // A ViewTreeObserver that is no longer alive throws on use, so removal is attempted only
        // while it is alive.
        if (parentLayout.getViewTreeObserver().isAlive()) {
            parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Spans are stripped from every highlighted view so message rows do not keep search
        // styling after the panel goes away.
        clearHighlights();
        super.onDetachedFromWindow();
    }
}
