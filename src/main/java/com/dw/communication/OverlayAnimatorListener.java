/*
 * Cleans up after an animation on a view, chosen by mode. Mode 0 clears an ImageView's color
 * filter when the animation ends. Any other mode resets two fields of an ActionBarOverlayLayout
 * when it ends, and mode 1 also resets them on cancel.
 */
package com.dw.communication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class OverlayAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final View target;

    public OverlayAnimatorListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch(this.mode){
            // Default is written first but still matches only modes other than 0.
            default:
                ((ActionBarOverlayLayout)this.target).A = null;
                ((ActionBarOverlayLayout)this.target).q_3 = false;
                break;
            case 0:
                ((ImageView)this.target).setColorFilter((ColorFilter) null);
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch(this.mode){
            case 1:
                ((ActionBarOverlayLayout)this.target).A = null;
                ((ActionBarOverlayLayout)this.target).q_3 = false;
                break;
            default:
                super.onAnimationCancel(animator);
                break;
        }
    }
}
