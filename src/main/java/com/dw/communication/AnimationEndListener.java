/*
 * Animator listener that, once an animation ends, reports full progress (1.0) to its owner and
 * then takes the animated view off its layer.
 */
package com.dw.communication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final ProgressListener2 owner;
    public final View view;

    public AnimationEndListener(ProgressListener2 owner, View view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.onProgress(1.0f);
        // Type 0 is View.LAYER_TYPE_NONE, which drops any layer the view used during the
        // animation.
        view.setLayerType(0, null);
    }
}
