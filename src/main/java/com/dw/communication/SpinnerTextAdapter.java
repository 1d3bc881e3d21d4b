/*
 * Spinner adapter that draws both the closed spinner and its dropdown rows through one bindView,
 * giving each item a wrapping label of up to four lines with a 48dp minimum height.
 */
package com.dw.communication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class SpinnerTextAdapter extends ArrayAdapter<String> {

    public final TemplatePicker owner;

    public SpinnerTextAdapter(TemplatePicker pickerActivity, MainActivity mainActivity, ArrayList<String> arrayList) {
        super(mainActivity, android.R.layout.simple_spinner_item, arrayList);
        this.owner = pickerActivity;
    }


    public final TextView bindView(View view, int position) {
        MainActivity activity = this.owner.activity;
        // A recycled view is reused only when it is a TextView; otherwise the owning
        // TemplatePicker creates a new label of size 14.
        TextView textView = view instanceof TextView ? (TextView) view : this.owner.createLabel("", 14, false);
        textView.setText((CharSequence) getItem(position));
        textView.setSingleLine(false);
        textView.setMaxLines(4);
        textView.setMinHeight(UiStyles.dp(activity, 48));
        // 16 is Gravity.CENTER_VERTICAL.
        textView.setGravity(16);
        // Right padding is 28dp, against 8dp on the other sides.
        textView.setPadding(UiStyles.dp(activity, 8), UiStyles.dp(activity, 8), UiStyles.dp(activity, 28), UiStyles.dp(activity, 8));
        return textView;
    }


    @Override
    public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
        return bindView(view, position);
    }


    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        return bindView(view, position);
    }
}
