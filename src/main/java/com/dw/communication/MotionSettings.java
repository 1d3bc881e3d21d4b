package com.dw.communication;

import android.content.Context;

/**
 * Picks the bubble animation from the appearance settings (AppPrefs "bubble_motion_v1"): no
 * animation (null) when motion is off, the style is not fluid or glass-bubble, or the system has
 * animations turned off without a saved choice; {@link #squash} for "lively" and {@link #calm}
 * for "calm". Callers compare the result with {@link #squash} by identity.
 */
public final class MotionSettings {
    /** The "lively" motion: full intensity, with the squash-and-stretch press. */
    public static final AnimationParams squash = new AnimationParams(0f, 420f, 1f, 400f, 0.5f);
    /** The "calm" motion: shorter and gentler, with a plain shrink on press. */
    public static final AnimationParams calm = new AnimationParams(0f, 260f, 0.4f, 300f, 1f);

    private MotionSettings() {
    }

    public static AnimationParams resolveAnimation(Context context) {
        if (context == null || !AppPrefs.isBubbleMotionEnabled(context)) {
            return null;
        }
        String motion = AppPrefs.resolveBubbleMotion(AppPrefs.loadBubbleMotion(context),
                JsonUtils.isReducedMotion(context));
        return "calm".equals(motion) ? calm : squash;
    }
}
