/*
 * Watches a LinearLayout's children: each add or remove posts one coalesced update task, and a
 * child added at the end may get an entry animation. Two one-element arrays carry state across
 * calls: flag[0] records that updateTask has been posted, so repeated hierarchy changes post it
 * only once while it stays true, and quietUntil[0] holds an uptime before which no animation
 * starts. A removal moves that time 500 ms ahead, so children added right after removals appear
 * without animation.
 */
package com.dw.communication;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class ChildAnimationListener implements ViewGroup.OnHierarchyChangeListener {
    public final MainActivity activity;
    /**
     * Shared with the creator; this class only ever sets it to true and never clears it.
     */
    public final boolean[] flag;
    public final LinearLayout layout;
    public final long[] quietUntil;
    public final DispatchRunnable2 updateTask;

    public ChildAnimationListener(boolean[] zArr, LinearLayout linearLayout, DispatchRunnable2 dispatchRunnable2, long[] jArr, MainActivity mainActivity) {
        this.flag = zArr;
        this.layout = linearLayout;
        this.updateTask = dispatchRunnable2;
        this.quietUntil = jArr;
        this.activity = mainActivity;
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewAdded(View view, View view2) {
        boolean[] zArr = this.flag;
        boolean z = zArr[0];
        LinearLayout linearLayout = this.layout;
        if (!z) {
            zArr[0] = true;
            linearLayout.post(this.updateTask);
        }
        // Only the last child is animated, only once the quiet window has passed and only when the
        // app setting allows it; a removal at uptime 1000 blocks animations until uptime passes
        // 1500. Children not tagged with a ChatMessage are left alone.
        if (linearLayout.indexOfChild(view2) == linearLayout.getChildCount() - 1 && SystemClock.uptimeMillis() > this.quietUntil[0] && AppPrefs.animationsEnabled(this.activity)) {
            if (!(view2.getTag() instanceof ChatMessage)) {
                return;
            }
            if (((ChatMessage) view2.getTag()).mine) {
                AnimationParams animationParams = JsonUtils.loadAnimationParams(view2.getContext());
                if (animationParams == null) {
                    view2.setAlpha(1.0f);
                    return;
                } else {
                    // Own messages use a scale-and-fade whose distance is (intensity * 26 + 6) dp
                    // in pixels; intensity 0.5 at density 2 gives (13 + 6) * 2 = 38 px.
                    JsonUtils.animateEntry(view2, animationParams, new ScaleFadeTransition(view2, ((animationParams.intensity * 26.0f) + 6.0f) * view2.getResources().getDisplayMetrics().density, animationParams));
                    return;
                }
            }
            AnimationParams animationParams2 = JsonUtils.loadAnimationParams(view2.getContext());
            if (animationParams2 == null) {
                // Without stored parameters the view is forced fully opaque instead of being
                // animated.
                view2.setAlpha(1.0f);
            } else {
                // Other messages reuse the loaded parameters with the duration cut to 80 percent
                // and a plain scale of intensity * 0.08, e.g. 0.05 for intensity 0.625.
                JsonUtils.animateEntry(view2, new AnimationParams(animationParams2.delay, animationParams2.duration * 0.8f, animationParams2.intensity, animationParams2.stiffness, animationParams2.dampingRatio), new ScaleAnimation(view2, animationParams2.intensity * 0.08f));
            }
        }
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewRemoved(View view, View view2) {
        this.quietUntil[0] = SystemClock.uptimeMillis() + 500;
        boolean[] zArr = this.flag;
        if (!zArr[0]) {
            zArr[0] = true;
            this.layout.post(this.updateTask);
        }
    }
}
