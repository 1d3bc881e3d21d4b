/*
 * Updates activity.formatDuration from touch events on a ScrollView, based on whether the view is
 * near its bottom when a touch ends.
 */
package com.dw.communication;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public final class ScrollTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public final ScrollView scrollView;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivity activity = this.activity;
        ScrollView scrollView = this.scrollView;
        boolean paused = MainActivity.previewsPaused;
        // Touch down (0) clears the flag. Up (1) or cancel (3) sets it to whether the view ended
        // near the bottom. Returning false leaves the event to the ScrollView, so scrolling keeps
        // working.
        if (event.getActionMasked() == 0) {
            activity.formatDuration = false;
        } else if (event.getActionMasked() == 1 || event.getActionMasked() == 3) {
            activity.formatDuration = activity.isScrolledNearBottom(scrollView);
        }

        return false;
    }

    public ScrollTouchListener(MainActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
}
