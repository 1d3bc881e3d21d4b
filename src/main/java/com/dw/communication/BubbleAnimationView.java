/*
 * Draws a one-shot 2.6-second burst of 58 falling, swaying rounded rectangles that fade out at the
 * end. The constructor seeds Random with a fixed value, so every instance gets the same particle
 * layout. onDraw computes each position from uptime since construction and keeps requesting
 * animation frames until the time runs out.
 */
package com.dw.communication;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.Random;

public final class BubbleAnimationView extends View {
    /**
     * Opaque ARGB fills; each particle's imageIndex must lie in 0 to 5 to index this array.
     */
    public static final int[] colors = {
            0xfff6be38,
            0xff189ad6,
            0xffec5b76,
            0xff2cb388,
            0xff8d66cc,
            0xffffffff
    };

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ParticleConfig[] bubbles = new ParticleConfig[58];
    public final long startTime = SystemClock.uptimeMillis();

    public BubbleAnimationView(final Activity activity) {
        super(activity);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setClickable(false);
        final Random random = new Random(935454);
        for (int i = 0; i < bubbles.length; i++)
            bubbles[i] = new ParticleConfig(random, i);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Normalized progress clamped at 1; for example, 1300 ms after construction gives 0.5.
        final float elapsed = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / 2600f);
        // The fade starts at 0.72: elapsed 0.86 gives 1 - 0.14/0.28 = 0.5, so alpha 127, and at 1
        // it reaches 0.
        final float overallAlpha = elapsed < 0.72f ? 1f : 1f - ((elapsed - 0.72f) / 0.28f);
        final float width = getWidth();
        final float height = getHeight();

        for (final ParticleConfig bubble : bubbles) {
            // Before its delay passes, a particle is held at bubbleElapsed 0, just above the top
            // edge.
            final float bubbleElapsed = Math.max(0f, elapsed - bubble.delay);
            final float radius = bubble.size;
            final float x = bubble.alpha * width
                    + bubble.drift * (float) Math.sin(bubbleElapsed * bubble.scale + bubble.phase);
            // Starts just above the top edge and falls past the bottom.
            final float y = -radius + bubbleElapsed * (height + radius * 3f) * bubble.speed;

            // Save and restore keep each particle's rotation from carrying over to the next one.
            canvas.save();
            canvas.rotate(bubbleElapsed * bubble.sway, x, y);
            paint.setColor(colors[bubble.imageIndex]);
            paint.setAlpha((int) (255 * Math.max(0f, overallAlpha)));
            canvas.drawRoundRect(x - radius, y - radius * 0.42f, x + radius, y + radius * 0.42f, radius * 0.22f,
                    radius * 0.22f, paint);
            canvas.restore();
        }

        // Scheduling stops once progress reaches 1, and that last frame draws everything at alpha
        // 0.
        if (elapsed < 1f)
            postInvalidateOnAnimation();
    }
}
