/*
 * When a selected view sitting directly in the owner's tab row is laid out, this asks its
 * ancestors to scroll the view's full bounds into sight.
 */
package com.dw.communication;

import android.graphics.Rect;
import android.view.View;

/**
 * Keeps the selected tab visible after it has been laid out.
 */
public final class SelectionScrollListener implements View.OnLayoutChangeListener {

    public final SpaceView owner;

    public SelectionScrollListener(SpaceView ban) {
        owner = ban;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getParent() == owner.tabRow && v.isSelected()) {
            Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
            // Passing true requests an immediate scroll rather than an animated one.
            v.requestRectangleOnScreen(r, true);
        }
    }

}
