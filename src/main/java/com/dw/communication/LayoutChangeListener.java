/*
 * Layout-change listener that calls alignPanels on the activity with the two panels it captured,
 * each time the observed view reports a layout change.
 */
package com.dw.communication;

import android.view.View;
import android.widget.LinearLayout;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;

    public LayoutChangeListener(MainActivity activity, LinearLayout leftPanel, LinearLayout rightPanel) {
        this.activity = activity;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
    }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        MainActivity activity = this.activity;
        LinearLayout leftPanel = this.leftPanel;
        LinearLayout rightPanel = this.rightPanel;
        boolean previewsPaused = MainActivity.previewsPaused;
        // The new and old bounds are ignored, so alignPanels runs on every callback however the
        // view moved.
        activity.alignPanels(leftPanel, rightPanel);
    }
}
