/*
 * Applies a progress value to a view's scale in one of two modes, fixed by the constructor used.
 */
package com.dw.communication;

import android.view.View;

public final class ScaleAnimation implements ProgressListener2 {
    public final int mode;
    public final float amount;
    public final View view;

    public ScaleAnimation(float scaleAmount, MaxWidthLinearLayout view) {
        this.mode = 0;
        this.amount = scaleAmount;
        this.view = view;
    }

    public ScaleAnimation(View view, float scaleAmount) {
        this.mode = 1;
        this.view = view;
        this.amount = scaleAmount;
    }

    @Override
    public final void onProgress(float progress) {
        switch (mode) {
            case 0: {
                MaxWidthLinearLayout v = (MaxWidthLinearLayout) view;
                // Mode 0 moves X from amount to 1 and mirrors Y around 1; e.g. amount 0.8 at
                // progress 0 gives X 0.8 and Y 1.2, and at 0.5 gives X 0.9 and Y 1.1.
                float scale = amount + (1.0f - amount) * progress;
                v.setScaleX(scale);
                v.setScaleY(2.0f - scale);
                break;
            }
            default: {
                // Mode 1 starts stretched by amount and settles at 1; e.g. amount 0.2 at progress
                // 0 gives X 1.2, Y 0.8 and alpha 0, and alpha reaches 1 at progress 0.5.
                float scaleAmount = (1.0f - progress) * amount;
                view.setScaleX(1.0f + scaleAmount);
                view.setScaleY(1.0f - scaleAmount);
                view.setAlpha(Math.max(0f, Math.min(1f, progress * 2.0f)));
                break;
            }
        }
    }
}
