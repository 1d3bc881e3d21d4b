/*
 * Pads a view so its content stays clear of the system bars, display cutouts and on-screen
 * keyboard, then consumes the insets so child views receive none.
 */
package com.dw.communication;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener4 implements View.OnApplyWindowInsetsListener {
    public InsetsPaddingListener4() {
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets insets) {
        final int screenState = ProfessionalNetworkActivity.screenState;
        final int bars = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
        final Insets barsInsets = insets.getInsets(bars);
        // The bottom padding is the larger of the bar inset and the keyboard inset. For example, a
        // 48 px navigation bar with an 800 px keyboard gives 800.
        final int bottom = Math.max(barsInsets.bottom, insets.getInsets(WindowInsets.Type.ime()).bottom);
        view.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, bottom);
        return WindowInsets.CONSUMED;
    }
}
