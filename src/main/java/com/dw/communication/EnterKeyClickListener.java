/*
 * Turns the keyboard's send action in a text field into a click on the given ImageButton, so
 * sending reuses that button's own click handling.
 */
package com.dw.communication;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

public final class EnterKeyClickListener implements TextView.OnEditorActionListener {
    public final ImageButton button;
    public EnterKeyClickListener(final ImageButton button) {
        this.button = button;
    }
    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        View target = this.button;
        // Returning true marks the send as handled. Any other action id returns false, which
        // leaves the field's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            target.performClick();
            return true;
        }
        return false;
    }
}
