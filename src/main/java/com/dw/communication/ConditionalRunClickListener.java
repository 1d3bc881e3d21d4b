/*
 * Click handler that runs the stored action only when the owning SpaceView passes ensureActive()
 * and is not loading. The mode is stored, but every branch applies the same check, so the mode
 * does not change what a click does.
 */
package com.dw.communication;

import android.view.View;

public final class ConditionalRunClickListener implements View.OnClickListener {
    public final Runnable action;
    public final int mode;
    public final SpaceView owner;

    public ConditionalRunClickListener(SpaceView spaceView, Runnable runnable, int i) {
        this.mode = i;
        this.owner = spaceView;
        this.action = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SpaceView spaceView = this.owner;
                // ensureActive() is called on every click, before loading is looked at.
                if (spaceView.ensureActive() && !spaceView.loading) {
                    this.action.run();
                }
                break;
            case 1:
                SpaceView spaceView2 = this.owner;
                if (spaceView2.ensureActive() && !spaceView2.loading) {
                    this.action.run();
                }
                break;
            default:
                SpaceView spaceView3 = this.owner;
                if (spaceView3.ensureActive() && !spaceView3.loading) {
                    this.action.run();
                }
                break;
        }
    }
}
