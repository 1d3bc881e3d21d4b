/*
 * Builds an editor for a list of text choices, with one row per choice above a button that adds a
 * blank row. Each row holds a multi-line text field and a remove button. The editors list and
 * rowContainer's children stay in step, index for index, and every add or remove calls
 * updateChoiceState to renumber the rows and set which buttons are enabled. The row count starts
 * at two or more, add is refused once it reaches maxChoices, and remove is refused at two rows.
 * validateChoices checks the trimmed texts and marks one field with the error, and postAction runs
 * after each removal.
 */
package com.dw.communication;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Function;

public final class ChoiceListLayout extends LinearLayout {
    public static final int DEFAULT_STATE = 0;
    public final Function translator;
    public final LinearLayout rowContainer;
    public final Button addButton;
    /**
     * Holds the EditText of each row in on-screen order, so position i here is row i of
     * rowContainer; the remove handler and updateChoiceState both depend on this.
     */
    public final ArrayList editors = new ArrayList<>();
    public final int maxChoices;
    /**
     * Does nothing until the owner assigns a callback. The remove handler runs it after a row has
     * been deleted and the rows renumbered.
     */
    public Runnable postAction = () -> {};

    public ChoiceListLayout(MainActivity activity, ArrayList initialChoices, int maxChoices, Function translator) {
        super(activity);
        this.maxChoices = maxChoices;
        this.translator = translator;
        setOrientation(VERTICAL);

        rowContainer = new LinearLayout(activity);
        rowContainer.setOrientation(VERTICAL);
        addView(rowContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addButton = new Button(activity);
        addButton.setText((CharSequence) translator.apply("Add choice"));
        addButton.setContentDescription((CharSequence) translator.apply("Add choice"));
        addButton.setAllCaps(false);
        addButton.setTextSize(14);
        addButton.setTextColor(UiStyles.accentDarkColor);
        addButton.setMinHeight(dp(48));
        addButton.setStateListAnimator(null);
        addButton.setElevation(0);
        addButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addButton.setBackground(UiStyles.createRippleBackground(activity, UiStyles.backgroundColor, 8));
        addButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_dw_add, 0, 0, 0);
        addButton.setCompoundDrawableTintList(ColorStateList.valueOf(UiStyles.accentColor));
        addButton.setPadding(dp(12), 0, dp(12), 0);
        addButton.setOnClickListener(view -> {
            // The cap is checked again at click time, as well as through the enabled state that
            // updateChoiceState sets.
            if (editors.size() < maxChoices) addChoiceRow("");
        });
        addView(addButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Every initial choice gets a row, then blank rows are added until there are two; for
        // example, one initial choice plus one blank row.
        for (String choice : (ArrayList<String>) initialChoices) addChoiceRow(choice);
        while (editors.size() < 2) addChoiceRow("");
        updateChoiceState();
    }

    /**
     * Appends a row: the text field takes all width left by the 48dp square remove button. The row
     * and its editor go at the end of rowContainer and editors, so both keep the same index.
     */
    public final void addChoiceRow(String value) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        EditText editor = new EditText(getContext());
        editor.setTextSize(15);
        editor.setTypeface(Typeface.DEFAULT);
        editor.setTextColor(UiStyles.textColor);
        editor.setHintTextColor(UiStyles.mutedTextColor);
        editor.setSingleLine(false);
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editor.setMinHeight(dp(48));
        editor.setPadding(dp(12), dp(10), dp(12), dp(10));
        editor.setBackground(UiStyles.createRoundedDrawable(getContext(), UiStyles.surfaceColor, 8, 1, UiStyles.textColor));
        editor.setText(value);
        editor.addTextChangedListener(new TextChangeWatcher(this, 3));
        row.addView(editor, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        View remove = UiStyles.createIconButton(getContext(), R.drawable.ic_dw_close,
                UiStyles.mutedTextColor, "", false);
        remove.setOnClickListener(view -> {
            // The index is looked up on each click instead of being captured, because earlier
            // removals shift this row's position.
            int index = editors.indexOf(editor);
            if (index >= 0 && editors.size() > 2) {
                editors.remove(index);
                // Removing the view at the same index as the editor keeps rowContainer and editors
                // aligned.
                rowContainer.removeViewAt(index);
                updateChoiceState();
                postAction.run();
            }
        });
        row.addView(remove, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = dp(8);
        rowContainer.addView(row, rowParams);
        editors.add(editor);
        updateChoiceState();
    }

    public final int dp(int value) {
        return UiStyles.dp(getContext(), value);
    }

    /**
     * Returns the error text from AppPrefs.validateChoices, where an empty string means valid. Old
     * field errors are cleared first, so on success no field stays marked.
     */
    public final String validateChoices() {
        String error = AppPrefs.validateChoices(collectChoices(), maxChoices);
        for (Object editor : editors) ((EditText) editor).setError(null);
        if (!error.isEmpty()) {
            ArrayList choices = collectChoices();
            HashSet seen = new HashSet<>();
            int target = -1;
            // Point at the first empty or duplicate choice, else at the first field.
            for (int i = 0; i < choices.size(); i++) {
                String value = choices.get(i) == null ? "" : ((String) choices.get(i)).trim();
                if (value.isEmpty() || !seen.add(value.toLowerCase(Locale.ROOT))) {
                    target = i;
                    break;
                }
            }
            EditText input = (EditText) editors.get(Math.max(0, target));
            input.setError((CharSequence) translator.apply(error));
            input.requestFocus();
            // Posted to the field's message queue, so the keyboard request runs on a later pass
            // after requestFocus.
            input.post(() -> {
                InputMethodManager imm = (InputMethodManager) input.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            });
        }
        return error;
    }

    /**
     * Returns the trimmed text of every row in order; blank rows give "" and are not dropped.
     */
    public final ArrayList collectChoices() {
        ArrayList choices = new ArrayList<>();
        for (Object editor : editors) choices.add(((EditText) editor).getText().toString().trim());
        return choices;
    }

    /**
     * Rows are numbered from 1, so three rows give hints "Choice 1" to "Choice 3". The remove
     * button is taken as child 1 of each row, after the editor at child 0, and is enabled only
     * when more than two rows exist.
     */
    public final void updateChoiceState() {
        for (int i = 0; i < editors.size(); i++) {
            EditText editor = (EditText) editors.get(i);
            int number = i + 1;
            editor.setHint((String) translator.apply("Choice") + " " + number);
            editor.setContentDescription((String) translator.apply("Choice") + " " + number);

            View row = rowContainer.getChildAt(i);
            View remove = ((LinearLayout) row).getChildAt(1);
            String label = (String) translator.apply("Remove choice") + " " + number;
            remove.setContentDescription(label);
            remove.setTooltipText(label);
            remove.setEnabled(editors.size() > 2);
            remove.setAlpha(1f);
        }
        // With maxChoices 4 and four rows, the add button is disabled until a row is removed.
        addButton.setEnabled(editors.size() < maxChoices);
        addButton.setAlpha(1f);
    }

}
