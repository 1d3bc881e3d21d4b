/*
 * Lets an Action serve as a CompoundButton checked-change listener; the button and its new checked
 * state are ignored, and kind is stored but never read.
 */
package com.dw.communication;

import android.widget.CompoundButton;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Action action;

    public CheckedChangeHandler(Action action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Every kind runs the same action.
        action.run();
    }
}
