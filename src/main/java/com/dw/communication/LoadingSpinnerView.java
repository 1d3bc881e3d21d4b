/*
 * Draws two mirrored rows of nine vertical bars on either side of the view's centre. While
 * inactive the bars sit at fixed heights; while active they ripple with a sine of the public phase
 * field, scaled by level. setActive starts or stops a repeating animator that runs over one full
 * sine period every 900 ms. The view cancels it when detached from the window.
 */
package com.dw.communication;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class LoadingSpinnerView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator; public float phase; public float level; public boolean active;

    public LoadingSpinnerView(MainActivity context) {
        super(context); paint.setColor(Color.rgb(30, 144, 225)); paint.setStrokeCap(Paint.Cap.ROUND);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void setActive(boolean active) {
        // Returning early on an unchanged state keeps repeated calls from restarting the animator.
        if (this.active == active) return; this.active = active;
        // The animator is built once and reused on every later activation.
        if (active) { if (animator == null) { animator = ValueAnimator.ofFloat(0f, (float) (Math.PI * 2)); animator.setDuration(900); animator.setRepeatCount(ValueAnimator.INFINITE); animator.setInterpolator(new LinearInterpolator()); animator.addUpdateListener(new ImageAnimationListener(this, 1)); } animator.start(); }
        else { if (animator != null) animator.cancel(); phase = 0; invalidate(); }
    }

    @Override public final void onDetachedFromWindow() { if (animator != null) animator.cancel(); super.onDetachedFromWindow(); }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density, cx = getWidth() / 2f, cy = getHeight() / 2f, wing = 56f * density, spacing = 9f * density;
        paint.setStrokeWidth(3f * density);
        paint.setAlpha(active ? 235 : 150);
        for (int side : new int[]{-1, 1}) for (int index = 0; index < 9; index++) {
            // Bars start 56 dp from the centre and are spaced 9 dp apart, so the outermost bar of
            // each row sits 56 + 8 × 9 = 128 dp out.
            float x = cx + side * (wing + index * spacing); float wave = (float) Math.abs(Math.sin(index * .72f + phase));
            // Idle heights cycle through .25, .42 and .59 by index mod 3. When active, a level of
            // 0 is raised to .18, so value ranges from .58 × .18 ≈ .10 up to .18.
            float normal = .25f + (index % 3) * .17f, value = active ? (.58f + .42f * wave) * Math.max(.18f, level) : normal;
            // The full bar length is 10 + 30 × value dp, halved on each side of cy; value .25
            // gives a bar 17.5 dp tall.
            float height = (10f + value * 30f) * density / 2f; canvas.drawLine(x, cy - height, x, cy + height, paint);
        }
    }
}
