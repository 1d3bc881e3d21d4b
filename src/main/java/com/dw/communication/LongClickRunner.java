package com.dw.communication;

import android.view.View;

/** Runs the action on a long press and consumes it. */
public final class LongClickRunner implements View.OnLongClickListener {
    public final Runnable action;

    public LongClickRunner(Runnable action) {
        this.action = action;
    }

    @Override
    public boolean onLongClick(View view) {
        action.run();
        return true;
    }
}
