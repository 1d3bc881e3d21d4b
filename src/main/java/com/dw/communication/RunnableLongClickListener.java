package com.dw.communication;

import android.view.View;

/** Long-click listener that runs the given action and consumes the event. */
public final class RunnableLongClickListener implements View.OnLongClickListener {
    public final Runnable action;

    public RunnableLongClickListener(Runnable action) {
        this.action = action;
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    @Override
    public final boolean onLongClick(View view) {
        action.run();
        return true;
    }
}
