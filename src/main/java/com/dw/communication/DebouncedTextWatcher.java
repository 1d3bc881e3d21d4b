package com.dw.communication;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the search once typing pauses: each edit removes the pending run and posts the search
 * again 300 ms later. pending[0] is shared with whoever cancels the search on dismiss.
 */
public final class DebouncedTextWatcher implements TextWatcher {
    public final Runnable[] pending;
    public final Handler handler;
    public final Runnable search;
    public final int kind;

    public DebouncedTextWatcher(Runnable[] pending, Handler handler, Runnable search, int kind) {
        this.pending = pending;
        this.handler = handler;
        this.search = search;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (pending[0] != null) handler.removeCallbacks(pending[0]);
        pending[0] = search;
        handler.postDelayed(search, 300L);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
