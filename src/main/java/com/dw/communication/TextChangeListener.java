/*
 * Debounces text edits with a Handler, keeping the single pending job in tasks[0], an array slot
 * that every holder of the same array sees. Only onTextChanged acts. Mode 0 posts a fresh
 * DispatchRunnable after 320 ms. Any other mode clears flags[0] and reposts the payload task after
 * 300 ms.
 */
package com.dw.communication;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeListener implements TextWatcher {
    public final int mode;
    public final Runnable[] tasks;
    public final Handler handler;
    public final int[] flags;
    public final Object payload;

    public TextChangeListener(final Runnable[] tasks, final Handler handler, final int[] flags, final Object payload,
                              final int action) {
        this.mode = action;
        this.tasks = tasks;
        this.handler = handler;
        this.flags = flags;
        this.payload = payload;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    // Debounces edits: any pending task is cancelled and a new one is posted after a short delay.
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        final Runnable[] tasks = this.tasks;
        final Runnable runnable = tasks[0];
        final Handler handler = this.handler;
        if (mode == 0) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            // Mode 0 needs payload to be a Runnable array, or this cast throws.
            final Runnable job = new DispatchRunnable(flags, (Runnable[]) payload, 27);
            tasks[0] = job;
            handler.postDelayed(job, 320);
        } else {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            // flags[0] is cleared on every edit, before the task is reposted.
            flags[0] = 0;
            // In this mode payload must be an ActivityActionTask, and the same instance is reused
            // for each post.
            final Runnable job = (ActivityActionTask) payload;
            tasks[0] = job;
            handler.postDelayed(job, 300);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
