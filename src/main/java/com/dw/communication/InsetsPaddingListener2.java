/*
 * Turns window insets into padding on a ScrollView. Top padding is the larger of minTop and the
 * status-bar or cutout inset. On API 30 and later, bottom padding comes from
 * CommunicatorUtils.computeWindowStart, using IME visibility and height, the navigation-bar inset,
 * the view's distance to the screen bottom and minBottom. Older versions use the stable bottom
 * inset only when keepBottomInset is set. When the new bottom padding exceeds the old one, a
 * DispatchRunnable is posted on the scroll view. The insets are returned without being consumed.
 */
package com.dw.communication;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ScrollView;

public final class InsetsPaddingListener2 implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    /**
     * On versions below API 30, false forces the bottom padding to 0.
     */
    public final boolean keepBottomInset;
    public final int minBottom;
    public final int minTop;

    public InsetsPaddingListener2(MainActivity activity, boolean keepBottomInset, int minBottom, int minTop) {
        this.activity = activity;
        this.keepBottomInset = keepBottomInset;
        this.minBottom = minBottom;
        this.minTop = minTop;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        MainActivity mainActivity = this.activity;
        boolean keepBottom = this.keepBottomInset;
        int bottomMin = this.minBottom;
        int topMin = this.minTop;
        boolean paused = MainActivity.previewsPaused;
        int top;
        int bottomPadding;
        // WindowInsets.Type and getInsets(int) exist only from API 30, so older versions fall back
        // to the stable inset getters.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets insets = windowInsets.getInsets(WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout());
            int navigationBottom = windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            int imeBottom = windowInsets.getInsets(WindowInsets.Type.ime()).bottom;
            boolean imeVisible = windowInsets.isVisible(WindowInsets.Type.ime());
            top = insets.top;
            // UiStyles.distanceToScreenBottom(view) is evaluated twice. The fifth argument is true
            // when keepBottom is set or the view reports no bottom space.
            bottomPadding = CommunicatorUtils.computeWindowStart(imeVisible, imeBottom, navigationBottom, UiStyles.distanceToScreenBottom(view), keepBottom || UiStyles.distanceToScreenBottom(view) == 0, bottomMin);
        } else {
            top = windowInsets.getStableInsetTop();
            if (keepBottom) {
                // For example, minBottom 24 with a stable inset of 48 gives 48, and with 0 gives
                // 24.
                bottomPadding = Math.max(bottomMin, windowInsets.getStableInsetBottom());
            } else {
                bottomPadding = 0;
            }
        }
        // Read before setPadding overwrites it, so the comparison below sees the previous value.
        int paddingBottom = view.getPaddingBottom();
        // Left and right padding are always reset to 0. A top inset of 0 with minTop 16 gives 16.
        view.setPadding(0, Math.max(topMin, top), 0, bottomPadding);
        if (bottomPadding > paddingBottom) {
            // The cast only runs when the bottom padding grew, so a view that is not a ScrollView
            // throws ClassCastException only in that case.
            ScrollView scrollView = (ScrollView) view;
            scrollView.post(new DispatchRunnable(mainActivity, scrollView, 13));
        }
        return windowInsets;
    }
}
