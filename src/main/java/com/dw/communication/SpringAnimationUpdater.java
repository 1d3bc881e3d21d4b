/*
 * Converts a ValueAnimator's animated value, read as time t, into spring progress and forwards it
 * to a ProgressListener2 on each frame. The natural frequency is the square root of the stiffness,
 * and the damping ratio picks between two closed-form step responses.
 */
package com.dw.communication;

import android.animation.ValueAnimator;

public final class SpringAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ProgressListener2 listener;
    public final AnimationParams params;

    public SpringAnimationUpdater(ProgressListener2 progressListener2, AnimationParams animationParams) {
        this.listener = progressListener2;
        this.params = animationParams;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        AnimationParams animationParams = this.params;
        float dampingRatio = animationParams.dampingRatio;
        double omega = Math.sqrt(animationParams.stiffness);
        double t = animatedValue;
        ProgressListener2 progressListener2 = this.listener;
        // Any ratio of 1 or more uses 1 - e^(-wt)(wt + 1); for example, with w = 2 and t = 1 this
        // gives 1 - 3e^-2, about 0.594.
        if (dampingRatio >= 1.0f) {
            // Critically damped (or over-damped) spring response
            progressListener2.onProgress((float) (1.0d - (Math.exp((-omega) * t) * ((omega * t) + 1.0d))));
            return;
        }
        // Under-damped spring response
        double dampedOmega = Math.sqrt(1.0f - (dampingRatio * dampingRatio)) * omega;
        progressListener2.onProgress((float) (1.0d - (Math.exp(((-dampingRatio) * omega) * t) * ((((dampingRatio * omega) / dampedOmega) * Math.sin(t * dampedOmega)) + Math.cos(t * dampedOmega)))));
    }
}
