/*
 * Runs a callback on every text change in a watched field, whatever the mode, and does nothing
 * before or after a change. The callback runs once per onTextChanged call, so typing one character
 * and pasting a whole phrase each trigger it once.
 */
package com.dw.communication;

import android.text.Editable;
import android.text.TextWatcher;

public final class RunnableTextWatcher implements TextWatcher {
    public final Runnable callback;
    public final int mode;

    public RunnableTextWatcher(Runnable runnable, int mode) {
        this.mode = mode;
        this.callback = runnable;
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                this.callback.run();
                return;
            default:
                this.callback.run();
                return;
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // This switch has no cases, so every mode ignores the before-change event.
        switch (this.mode) {
        }
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        switch (this.mode) {
        }
    }

    private void handleBeforeEdit(Editable editable) {
    }

    private void handleEdit(int start, int before, int count, CharSequence charSequence) {
    }

    private void handleAfterEdit(Editable editable) {
    }

    private void handleChange(int start, int before, int count, CharSequence charSequence) {
    }
}
