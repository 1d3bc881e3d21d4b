/*
 * Pads a view so its content clears the system bars, and on API 30 and above the display cutout
 * too, with fixed extra padding added on each side. The padding is recomputed from the same base
 * values on every insets pass, so repeated dispatches don't stack up.
 */
package com.dw.communication;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener5 implements View.OnApplyWindowInsetsListener {
    public final int horizontalPadding;
    public final int topPadding;
    public final int bottomPadding;

    public InsetsPaddingListener5(int horizontalPadding, int topPadding, int bottomPadding) {
        this.horizontalPadding = horizontalPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insetsCompat) {
        int left;
        int top;
        int right;
        int bottom;
        // Below API 30 the stable insets are read instead.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insetsCompat.getInsets(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()
            );
            left = bars.left;
            top = bars.top;
            right = bars.right;
            bottom = bars.bottom;
        } else {
            left = insetsCompat.getStableInsetLeft();
            top = insetsCompat.getStableInsetTop();
            right = insetsCompat.getStableInsetRight();
            bottom = insetsCompat.getStableInsetBottom();
        }
        // Negative insets count as 0, and the horizontal extra is applied to both sides; for
        // example, a top inset of 63 with topPadding 16 gives a top padding of 79.
        view.setPadding(
                Math.max(0, left) + horizontalPadding,
                Math.max(0, top) + topPadding,
                Math.max(0, right) + horizontalPadding,
                Math.max(0, bottom) + bottomPadding
        );
        return insetsCompat;
    }
}
