/*
 * Keeps the container clear of the system navigation bar by padding it again each time window
 * insets are applied.
 */
package com.dw.communication;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * Pads the container so its content stays above the navigation bar inset.
 */
public final class InsetsPaddingListener6 implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final LinearLayout container;

    public InsetsPaddingListener6(MainActivity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        MainActivity mainActivity = activity;
        LinearLayout nav = container;
        boolean insecure = MainActivity.previewsPaused;
        // API 30 and later read the navigation bar inset by type, and older releases fall back to
        // the stable bottom inset.
        int bottom = Build.VERSION.SDK_INT >= 30
                ? insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                : insets.getStableInsetBottom();
        // The sides and top get a fixed 8, 2 and 8 dp. The bottom gets 4 dp plus the inset, which
        // is clamped at zero.
        nav.setPadding(
                mainActivity.dpToPx(8),
                mainActivity.dpToPx(2),
                mainActivity.dpToPx(8),
                mainActivity.dpToPx(4) + Math.max(0, bottom));
        // The insets are returned unconsumed.
        return insets;
    }
}
