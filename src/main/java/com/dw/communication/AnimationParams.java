package com.dw.communication;

/**
 * Timing of an entry or press animation: start delay and duration in milliseconds, an intensity
 * from 0 (barely moves) to 1 (full effect) that scales the offsets and squash, and the spring
 * (stiffness, the square of its angular frequency, and damping ratio, below 1 it overshoots)
 * that SpringAnimationUpdater maps the animation time onto.
 */
public final class AnimationParams {
    public final float delay;
    public final float duration;
    public final float intensity;
    public final float stiffness;
    public final float dampingRatio;

    public AnimationParams(float delay, float duration, float intensity, float stiffness, float dampingRatio) {
        this.delay = delay;
        this.duration = duration;
        this.intensity = intensity;
        this.stiffness = stiffness;
        this.dampingRatio = dampingRatio;
    }
}
