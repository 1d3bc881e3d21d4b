/*
 * Saves a spinner's current selection as text under the first key when clicked. Both kinds do the
 * same thing, so `keys` must hold at least one element.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Spinner;

public final class SpinnerValueClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final String[] keys;
    public final Spinner spinner;

    public SpinnerValueClickListener(MainActivity activity, String[] keys, Spinner spinner, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.keys = keys;
        this.spinner = spinner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // `String.valueOf` turns a null selection into the text "null" instead of
                // throwing.
                activity.saveSetting(keys[0], String.valueOf(spinner.getSelectedItem()));
                return;
            default:
                activity.saveSetting(keys[0], String.valueOf(spinner.getSelectedItem()));
                return;
        }
    }
}
