/*
 * Click handler that sets the activity's toggle flag, false in mode 0 and true otherwise, then
 * runs the given action.
 */
package com.dw.communication;

import android.view.View;

public final class ToggleClickListener3 implements View.OnClickListener {
    public final int mode;
    public final Runnable action;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Set before the action runs, so the action sees the new value.
                activity.toggleOn = false;
                action.run();
                return;
            default:
                activity.toggleOn = true;
                action.run();
                return;
        }
    }

    public ToggleClickListener3(MainActivity activity, Runnable action, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.action = action;
    }
}
