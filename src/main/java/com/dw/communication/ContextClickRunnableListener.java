/*
 * Adapts a Runnable to a view context-click listener: every context click runs the action and
 * returns true, which marks the event as consumed.
 */
package com.dw.communication;

import android.view.View;

public final class ContextClickRunnableListener implements View.OnContextClickListener {
    public final Runnable action;

    public ContextClickRunnableListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final boolean onContextClick(View v) {
        this.action.run();
        return true;
    }
}
