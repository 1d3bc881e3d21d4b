/*
 * Backs an account spinner whose entries are NamedValue items. The closed spinner shows a short
 * code for the selected item. The open list groups items under headers built from each item's
 * value. The label array given to ArrayAdapter is fixed at construction, while getView and
 * getDropDownView read the items list by position, so both must keep the same order and length.
 * Every call builds new views from createLabelView, and convertView is never reused.
 */
package com.dw.communication;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.StringFormatter;

public final class AccountSpinnerAdapter extends ArrayAdapter {

    public final List items;
    public final MainActivity activity;

    public AccountSpinnerAdapter(MainActivity activity, ArrayList items) {
        super(
                activity,
                android.R.layout.simple_spinner_item,
                labelsOf(items));
        this.activity = activity;
        this.items = items;
    }

    /**
     * Copies each label in list order. Every item must be a NamedValue, or the cast throws
     * ClassCastException. An empty list gives an empty array, so the spinner has no entries.
     */
    private static String[] labelsOf(ArrayList items) {
        if (items.isEmpty()) {
            return new String[0];
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = ((NamedValue) items.get(i)).label;
        }
        return labels;
    }

    /**
     * Dropdown rows use 15sp text and no start padding; the closed view uses 14sp and 2dp. Both
     * keep 4dp end padding and cut long text to one line with an ellipsis.
     */
    public final TextView createLabelView(boolean dropDown) {
        MainActivity mainActivity = activity;
        TextView text = new TextView(mainActivity);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        text.setTextColor(mainActivity.accentColor);
        text.setTextSize(dropDown ? 15 : 14);
        text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        int horizontalPadding = dropDown ? 0 : mainActivity.dpToPx(2);
        text.setPadding(horizontalPadding, 0, mainActivity.dpToPx(4), 0);
        return text;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        List<NamedValue> names = (items);
        NamedValue item = names.get(position);
        MainActivity mainActivity = (activity);
        LinearLayout row = mainActivity.createColumnLayout();
        // A header starts wherever the value differs from the previous item's, so items must be
        // sorted by value to get one header per group. For values [1, 1, 3], headers appear at
        // positions 0 and 2, and those rows get 9dp top padding instead of 4dp.
        boolean isHeader = position == 0 || names.get(position - 1).value != item.value;
        row.setPadding(
                mainActivity.dpToPx(16),
                mainActivity.dpToPx(isHeader ? 9 : 4),
                mainActivity.dpToPx(16),
                mainActivity.dpToPx(5));
        if (isHeader) {
            // The region title is localized and upper-cased in the default locale, and only value
            // 1 gets a marker prefix.
            String title =
                    (item.value == 1
                                    ? "\u2605  "
                                            + mainActivity.localize(
                                                    UtilityHelpers.getRegionName(item.value))
                                    : mainActivity.localize(UtilityHelpers.getRegionName(item.value)))
                            .toUpperCase(Locale.getDefault());
            TextView header = mainActivity.createTextView(title, 10, mainActivity.accentColor2, Typeface.BOLD);
            header.setPadding(0, 0, 0, mainActivity.dpToPx(3));
            StringFormatter.appendChild(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, row, header);
        }
        TextView label = createLabelView(true);
        String name = item.label;
        ReleaseInfo language = LanguageCatalog2.findByName(name);
        // The code is the catalog entry's url when the name matches a language; otherwise it is
        // the trimmed name, or empty for a null name.
        String code = language == null ? name == null ? "" : name.trim() : language.url;
        String displayName = mainActivity.localize(name);
        // A blank code leaves just the localized name. A code equal to either the localized or the
        // raw name, ignoring case, is shown alone so it is not repeated. Otherwise the code and
        // the localized name are joined with a separator.
        String caption =
                code == null || code.trim().isEmpty()
                        ? displayName
                        : displayName.equalsIgnoreCase(code) || name.equalsIgnoreCase(code)
                                ? code
                                : UtilityHelpers.concatThree(code, "  \u00b7  ", displayName);
        label.setText(caption);
        label.setContentDescription(item.label);
        row.addView(label, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mainActivity.dpToPx(38)));
        return row;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView label = createLabelView(false);
        NamedValue item = (NamedValue) items.get(position);
        String name = item.label;
        ReleaseInfo language = LanguageCatalog2.findByName(name);
        String code = language == null ? name == null ? "" : name.trim() : language.url;
        // The closed view shows only the code, and falls back to the localized name when the code
        // is blank.
        label.setText(
                code == null || code.trim().isEmpty() ? activity.localize(name) : code);
        label.setContentDescription(item.label);
        return label;
    }
}
