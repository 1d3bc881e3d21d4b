/*
 * Focus listener that makes a view nearly opaque when focused and fully transparent otherwise.
 */
package com.dw.communication;

import android.view.View;

public final class FocusAlphaListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int backgroundColor = MiniAppActivity.BACKGROUND_COLOR;
        view.setAlpha(hasFocus ? 0.9f : 0.0f);
    }
}
