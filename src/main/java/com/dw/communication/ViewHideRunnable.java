/*
 * Delayed UI step for MainActivity: mode 0 hides the attachment container only if retryCount still
 * equals the captured value, and any other mode restores the captured scroll offset.
 */
package com.dw.communication;

import android.view.View;

public final class ViewHideRunnable implements Runnable {

    public final MainActivity activity;

    public final int viewId;

    public final int mode;

    /**
     * viewId holds the expected retryCount in mode 0 and the scroll offset in any other mode.
     */
    public ViewHideRunnable(MainActivity activity, int viewId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity this$0 = this.activity;
                int expected = this.viewId;
                // A mismatch means retryCount changed after this was scheduled, so the hide is
                // skipped; a null container is skipped too.
                if (this$0.retryCount != expected)
                    return;
                else {
                    View label = this$0.attachmentContainer;
                    if (label != null) {
                        label.setVisibility(8);
                        break;
                    } else
                        return;
                }
            default:
                MainActivity this$01 = this.activity;
                int lastScrollY = this.viewId;
                this$01.restoreScrollPosition(lastScrollY);
                break;
        }
    }
}
