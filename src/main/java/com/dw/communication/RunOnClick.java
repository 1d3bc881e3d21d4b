/*
 * Runs a stored Runnable when a view is clicked. Mode 0 skips a null action; the other modes call
 * it directly, so action must be non-null for them.
 */
package com.dw.communication;

import android.view.View;

public final class RunOnClick implements View.OnClickListener {
    public final Runnable action;
    public final int mode;

    public RunOnClick(Runnable runnable, int mode) {
        this.mode = mode;
        this.action = runnable;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                Runnable runnable = this.action;
                boolean z = MainActivity.previewsPaused;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 1:
                Runnable runnable2 = this.action;
                boolean z2 = MainActivity.previewsPaused;
                // A null action here throws NullPointerException on click.
                runnable2.run();
                return;
            default:
                Runnable runnable3 = this.action;
                int i = OnboardingActivity.surfaceColor;
                runnable3.run();
                return;
        }
    }
}
