/*
 * Scrolls a TextView on behalf of a posted task. Mode 0 asks the view's parents to bring its whole
 * rectangle on screen immediately. Any other mode scrolls the text so that its last line sits at
 * the bottom.
 */
package com.dw.communication;

import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

public final class ViewScrollTask implements Runnable {
    public final int mode;
    public final TextView target;
    public ViewScrollTask(TextView t, int i) { mode = i; target = t; }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                View view = target;
                boolean sessionActive = MainActivity.sessionActive;
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                break;
            default:
                TextView scrollView = target;
                sessionActive = MainActivity.sessionActive;
                Layout layout = scrollView.getLayout();
                // The layout is null before the view has been laid out, and then nothing happens.
                if (layout != null) {
                    // For example, if the last line's bottom is 900, the height is 400 and the
                    // bottom padding is 20, the view scrolls to 520. Text that fits in the view is
                    // clamped to 0.
                    int bottom = layout.getLineBottom(Math.max(0, scrollView.getLineCount() - 1)) - scrollView.getHeight();
                    scrollView.scrollTo(0, Math.max(0, bottom + scrollView.getPaddingBottom()));
                }
                break;
        }
    }
}
