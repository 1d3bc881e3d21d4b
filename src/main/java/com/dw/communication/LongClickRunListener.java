package com.dw.communication;

import android.view.View;

/**
 * Runs the activity's attachment binder on a long press.
 */
public final class LongClickRunListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public LongClickRunListener(MainActivity activity2) {
        activity = activity2;
    }

    @Override
    public final boolean onLongClick(View view) {
        activity.attachmentBinder.run();
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
