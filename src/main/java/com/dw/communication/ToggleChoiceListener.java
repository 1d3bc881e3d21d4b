/*
 * Click listener that writes a boolean into flags[0] and then runs actions[0], so the action sees
 * the new value. Mode 0 writes false; any other mode writes true. Both arrays are shared with the
 * creator and each needs at least one element.
 */
package com.dw.communication;

import android.view.View;

public final class ToggleChoiceListener implements View.OnClickListener {
    public final int mode; public final boolean[] flags; public final Runnable[] actions;
    public ToggleChoiceListener(boolean[] flags, Runnable[] actions, int mode) { this.mode = mode; this.flags = flags; this.actions = actions; }
    @Override
    public void onClick(View button) {
        switch (mode) {
        case 0: {
        boolean paused = MainActivity.previewsPaused;
        flags[0] = false;
        actions[0].run();
        return;
    }
        default: {
        boolean paused = MainActivity.previewsPaused;
        flags[0] = true;
        actions[0].run();
        return;
    }
        }
    }}
