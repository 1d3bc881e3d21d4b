/*
 * Binds the picker's filteredItems list to rows of three labels: title, details and categories.
 * getView reuses a LinearLayout row when one is offered and otherwise builds one with the three
 * labels in that order, because the binding below reads them back by child index. An entry without
 * a template item is shown as a quickstart, with its translated id as the title and no categories
 * line.
 */
package com.dw.communication;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists form quickstarts and templates for the template picker.
 */
public final class QuickstartAdapter extends BaseAdapter {
    public final TemplatePicker owner;

    public QuickstartAdapter(TemplatePicker owner) {
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        return owner.filteredItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return owner.filteredItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so an id refers to a different entry whenever the filtered list
        // changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TemplatePicker picker = owner;
        MainActivity activity = picker.activity;
        LinearLayout root;
        // Any LinearLayout offered is taken as a row built below; its first three children are
        // cast to TextView.
        if (convertView instanceof LinearLayout) {
            root = (LinearLayout) convertView;
        } else {
            root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(UiStyles.dp(activity, 8), UiStyles.dp(activity, 10),
                    UiStyles.dp(activity, 8), UiStyles.dp(activity, 10));
            root.setMinimumHeight(UiStyles.dp(activity, 64));
            root.addView(picker.createLabel("", 15, true));
            root.addView(picker.createLabel("", 12, false));
            root.addView(picker.createLabel("", 13, false));
        }

        IdentifiedItem entry = (IdentifiedItem) owner.filteredItems.get(position);
        TextView title = (TextView) root.getChildAt(0);
        TextView details = (TextView) root.getChildAt(1);
        TextView categories = (TextView) root.getChildAt(2);

        QuestionSetSnapshot template = entry.item;
        title.setText(template == null ? owner.translate(entry.id) : template.subject);

        details.setPadding(0, UiStyles.dp(activity, 4), 0, UiStyles.dp(activity, 2));
        // A template row reads, before translation, as subject | Quiz | 1 question. Quiz appears
        // only when description is quiz, and questions is used for any count other than 1,
        // including 0.
        details.setText(template == null
                ? owner.translate("Quickstarts")
                : owner.translate(template.subject) + " | "
                + owner.translate("quiz".equals(template.description) ? "Quiz" : "Form")
                + " | " + template.questionCount + " "
                + owner.translate(template.questionCount == 1 ? "question" : "questions"));

        categories.setText(template == null ? "" : template.title);
        // An empty title hides the categories line. Visibility is set on every bind, so a reused
        // row does not keep the state of its previous entry.
        categories.setVisibility(categories.getText().length() == 0 ? View.GONE : View.VISIBLE);
        categories.setMaxLines(2);
        categories.setEllipsize(TextUtils.TruncateAt.END);
        return root;
    }
}
