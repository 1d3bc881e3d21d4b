package com.dw.communication;

/**
 * Timing of an entry or press animation: start delay and duration in milliseconds, and an
 * intensity from 0 (barely moves) to 1 (full effect) that scales the offsets and squash.
 */
public final class AnimationParams {
    public final float delay;
    public final float duration;
    public final float intensity;

    public AnimationParams(float delay, float duration, float intensity) {
        this.delay = delay;
        this.duration = duration;
        this.intensity = intensity;
    }
}
