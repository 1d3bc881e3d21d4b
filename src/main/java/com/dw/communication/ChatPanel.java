/*
 * Shows a correction bar that starts hidden and holds a scrollable preview and two buttons, one to
 * apply the corrected text and one to keep the original. A text watcher on the input and two
 * ToggleClickListener instances drive it, and the fields baseText, lastKey, draftText and active
 * decide through isCorrectionCurrent whether a pending correction still matches the field. finish
 * applies the correction as a small set of character edits and then runs the saved callback. close
 * tears everything down: it closes the LanguageDetector, strips wavy underlines from the input and
 * hides the bar.
 */
package com.dw.communication;

import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ChatPanel extends LinearLayout implements AutoCloseable {

    public final MainActivity activity;
    public final EditText input;
    public final ConditionalBooleanSupplier enabledSupplier;
    public final ContextKeySupplier currentTextSupplier;
    public final ContextKeySupplier pendingTextSupplier;
    public final ConditionSupplier2 handler;
    public final MainActivitySupplier feedback;
    public final TextView preview;
    public final ImageButton acceptButton;

    public LanguageDetector session;
    public DispatchRunnable onApplied;
    /**
     * Input text the correction was made for; isCorrectionCurrent requires the field to still
     * equal it exactly.
     */
    public String baseText = "";
    /**
     * Must be non-empty and equal to currentTextSupplier's value for a correction to count as
     * current.
     */
    public String lastKey = "";
    /**
     * Corrected text; finish with useCorrection refuses to apply it while it is empty.
     */
    public String draftText = "";
    public int generation;
    public boolean active;

    public ChatPanel(
            MainActivity activity,
            EditText input,
            ConditionalBooleanSupplier enabledSupplier,
            ContextKeySupplier currentTextSupplier,
            ContextKeySupplier pendingTextSupplier) {
        super(activity);
        ConditionSupplier2 handler = new ConditionSupplier2(activity, 6);
        MainActivitySupplier feedback = new MainActivitySupplier(activity);
        this.activity = activity;
        this.input = input;
        this.enabledSupplier = enabledSupplier;
        this.currentTextSupplier = currentTextSupplier;
        this.pendingTextSupplier = pendingTextSupplier;
        this.handler = handler;
        this.feedback = feedback;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dpToPx(12), dpToPx(4), dpToPx(8), dpToPx(4));

        this.preview = new TextView(activity);
        this.preview.setTextSize(13f);
        this.preview.setTextColor(0xFF334A54);
        final ScrollView previewScroller = new ScrollView(activity);
        previewScroller.setFillViewport(false);
        previewScroller.addView(this.preview);
        // Width 0 with weight 1 lets the preview take all the space the two 48dp buttons leave;
        // its height is fixed at 64dp and the ScrollView scrolls longer text.
        addView(previewScroller, new LayoutParams(0, dpToPx(64), 1f));
        this.acceptButton = createActionButton(R.drawable.ic_dw_check, "Correct and send");
        final ImageButton discardButton = createActionButton(R.drawable.ic_dw_close, "Send original");
        addView(
                this.acceptButton,
                new LayoutParams(
                        dpToPx(48),
                        dpToPx(48)));
        addView(
                discardButton,
                new LayoutParams(
                        dpToPx(48),
                        dpToPx(48)));
        this.acceptButton.setOnClickListener(new ToggleClickListener(this, 0));
        discardButton.setOnClickListener(new ToggleClickListener(this, 1));
        setVisibility(GONE);
        input.addTextChangedListener(new TextChangeWatcher(this, 8));
    }

    public final ImageButton createActionButton(int iconResId, String description) {
        final ImageButton button = new ImageButton(activity);
        button.setImageResource(iconResId);
        button.setColorFilter(0xFF087BA2);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(
                dpToPx(12),
                dpToPx(12),
                dpToPx(12),
                dpToPx(12));
        button.setContentDescription(description);
        button.setTooltipText(description);
        return button;
    }

    public final int dpToPx(int value) {
        // Rounds dp times display density; at density 2.75, 12dp gives 33px and 48dp gives 132px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void close() {
        // Every close increments generation, including the close inside finish; the callback and
        // the session are dropped before the underline spans are removed and the bar is hidden.
        this.generation++;
        this.active = false;
        this.onApplied = null;
        LanguageDetector session = this.session;
        if (session != null) {
            session.close();
        }
        this.session = null;
        final Editable editable = input.getText();
        for (WavyUnderlineSpan span :
                editable.getSpans(
                        0, editable.length(), WavyUnderlineSpan.class)) {
            editable.removeSpan(span);
        }
        setVisibility(GONE);
        input.invalidate();
    }

    public final void finish(boolean useCorrection) {
        // Applies only while the correction still matches the field, and accepting also needs a
        // non-empty draftText; every other case just closes without running the callback.
        if (isCorrectionCurrent() && (!useCorrection || !this.draftText.isEmpty())) {
            // draftText and onApplied are read before close, because close sets onApplied to null.
            final String correctedText = this.draftText;
            final DispatchRunnable callback = this.onApplied;
            close();
            if (useCorrection) {
                final String original = input.getText().toString();
                final ArrayList<TextSpan2> edits = new ArrayList<>();
                // Character-level diff via longest common subsequence, skipped for long texts
                if (original.length() <= 600 && correctedText.length() <= 1280) {
                    int[][] lcs = new int[original.length() + 1][correctedText.length() + 1];
                    for (int i = original.length() - 1; i >= 0; i--) {
                        for (int j = correctedText.length() - 1; j >= 0; j--) {
                            // lcs[i][j] is the length of the longest common subsequence of
                            // original from i and correctedText from j, filled backwards from the
                            // ends.
                            lcs[i][j] = original.charAt(i) == correctedText.charAt(j) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
                        }
                    }
                    int from = 0;
                    int to = 0;
                    while (from < original.length() || to < correctedText.length()) {
                        if (from < original.length() && to < correctedText.length() && original.charAt(from) == correctedText.charAt(to)) {
                            from++;
                            to++;
                            continue;
                        }
                        // Collects one run of differences: original characters from 'from' up to
                        // 'end' are dropped and the corrected characters in between are gathered,
                        // until the next matching pair or until both strings end.
                        final StringBuilder inserted = new StringBuilder();
                        int end = from;
                        while ((end < original.length() || to < correctedText.length())
                                && (end >= original.length() || to >= correctedText.length() || original.charAt(end) != correctedText.charAt(to))) {
                            // Deleting from the original wins while it keeps the common
                            // subsequence at least as long as inserting would. Example: original
                            // "teh", corrected "the"; after the shared t, lcs[2][1] and lcs[1][2]
                            // are both 1, so e is deleted as edit (1, "", 2); after the shared h,
                            // the leftover e is inserted as (3, "e", 3).
                            if (end < original.length() && (to == correctedText.length() || lcs[end + 1][to] >= lcs[end][to + 1])) {
                                end++;
                                continue;
                            }
                            inserted.append(correctedText.charAt(to));
                            to++;
                        }
                        // Each edit replaces original[from, end) with inserted, and edits come out
                        // in rising order of from.
                        edits.add(new TextSpan2(from, inserted.toString(), end));
                        from = end;
                    }
                } else {
                    edits.add(new TextSpan2(0, correctedText, original.length()));
                }
                // Apply from the end so earlier offsets stay valid
                for (int index = edits.size() - 1; index >= 0; index--) {
                    final TextSpan2 edit = edits.get(index);
                    input.getText().replace(edit.start, edit.end, edit.text);
                }
                input.setSelection(input.length());
            }
            // Runs after close and after the edits, so the callback sees the corrected field with
            // the bar already hidden.
            callback.run();
            return;
        }
        close();
    }

    public final boolean isCorrectionCurrent() {
        // True only if every check holds: the panel is active and enabled, the activity is alive,
        // the field still holds baseText, and lastKey is non-empty and equals the supplier's
        // current value.
        return this.active
                && this.enabledSupplier.getAsBoolean()
                && !this.activity.isFinishing()
                && !this.activity.isDestroyed()
                && this.baseText.equals(input.getText().toString())
                && !this.lastKey.isEmpty()
                && this.lastKey.equals((String) this.currentTextSupplier.get());
    }

    @Override
    public final void onDetachedFromWindow() {
        // Closing on detach also closes the detector and clears the underline spans when the bar
        // leaves the window.
        close();
        super.onDetachedFromWindow();
    }
}
