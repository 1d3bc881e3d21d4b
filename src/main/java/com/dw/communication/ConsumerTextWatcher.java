/*
 * Forwards the text of an edit field to a Consumer as a String on each change. Only onTextChanged
 * does anything, and it passes the full current text, not just the changed range, whatever the
 * mode. The before and after callbacks and the private hook methods have empty bodies.
 */
package com.dw.communication;

import android.text.Editable;
import android.text.TextWatcher;

public final class ConsumerTextWatcher implements TextWatcher {

    public final int mode;

    public final java.util.function.Consumer consumer;

    public ConsumerTextWatcher(java.util.function.Consumer consumer, int mode) {
        this.mode = mode;
        this.consumer = consumer;
    }

    private final void onEditableChanged(final Editable s) {}

    private final void onEditableChangedAlt(final Editable s) {}

    private final void onTextBeforeHook(final int start, final int count, final int after, final CharSequence charSequence) {}

    private final void onTextChangedHook(
            final int start,
            final int before,
            final int count,
            final CharSequence charSequence
    ) {}

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            default:
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            default:
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                // s is the whole current text, so after typing c into "ab" the consumer receives
                // "abc", not "c".
                consumer.accept(s.toString());
                return;
            default:
                consumer.accept(s.toString());
        }
    }
}
