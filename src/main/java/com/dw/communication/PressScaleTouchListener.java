/*
 * Animates a view's scale to pressedScale on touch down and back to 1 on release or cancel.
 * Animations are turned off by the system animator duration scale or a disabled view. It always
 * returns false, so the touch still reaches the view's own handling, such as clicks.
 */
package com.dw.communication;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class PressScaleTouchListener
        implements View.OnTouchListener {
    public final float pressedScale;

    public PressScaleTouchListener(float pressedScale) {
        this.pressedScale = pressedScale;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean animationsEnabled;
        try {
            ContentResolver resolver = view.getContext().getContentResolver();
            // A global animator duration scale of 0 means the user turned animations off.
            float scale = Settings.Global.getFloat(resolver, "animator_duration_scale", 1.0f);
            animationsEnabled = scale > 0.0f;
        }
        catch (Exception exception) {
            // If the setting cannot be read, the animator framework's own enabled flag decides.
            animationsEnabled = ValueAnimator.areAnimatorsEnabled();
        }
        int action = motionEvent.getActionMasked();
        // With animations off or the view disabled, any running animation stops and the scale
        // snaps back to 1.
        if (!animationsEnabled || !view.isEnabled()) {
            view.animate().cancel();
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            return false;
        }
        // Masked actions 0, 1 and 3 are down, up and cancel; moves and other events leave the
        // scale as it is.
        if (action != 0 && action != 1 && action != 3) {
            return false;
        }
        view.animate().cancel();
        boolean pressed = action == 0;
        float targetScale = pressed ? pressedScale : 1.0f;
        // Pressing takes 70 ms and releasing 130 ms.
        long duration = pressed ? 70L : 130L;
        view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(duration).setInterpolator(new DecelerateInterpolator()).start();
        return false;
    }
}
