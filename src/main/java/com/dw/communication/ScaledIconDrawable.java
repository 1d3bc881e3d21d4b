/*
 * Draws an icon scaled so that its visible pixels, not its full box, fill the bounds. The
 * constructor finds the visible area once per resource id by rendering at 96x96, and caches it in
 * a static map shared by every instance. draw then maps that area's center onto the center of the
 * bounds, at the largest scale that fits both axes. Intrinsic size is the given size, and alpha
 * and color filter pass through to the wrapped icon.
 */
package com.dw.communication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public final class ScaledIconDrawable extends Drawable {
    /**
     * Keyed by resource id and never evicted. It stops accepting entries once it holds 32, after
     * which new ids are measured on every construction.
     */
    public static final SparseArray boundsCache = new SparseArray();
    public final Drawable icon;
    public final int size;
    public final Rect contentBounds;

    public ScaledIconDrawable(Drawable icon, int resId, int size) {
        this.icon = icon;
        this.size = size;
        SparseArray cache = boundsCache;
        Rect bounds = (Rect) cache.get(resId);
        if (bounds == null) {
            // Render the icon once at 96x96 and find the box around its visible pixels.
            Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, 96, 96);
            icon.draw(new Canvas(bitmap));
            int minX = 96;
            int minY = 96;
            int maxX = 0;
            int maxY = 0;
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) {
                    // Pixels with alpha above 8 count as visible, so near-transparent pixels do
                    // not widen the box.
                    if (Color.alpha(bitmap.getPixel(x, y)) > 8) {
                        minX = Math.min(minX, x);
                        minY = Math.min(minY, y);
                        // The max values are exclusive (x + 1), so a single visible pixel at
                        // (10,20) gives Rect(10,20,11,21), a 1x1 box.
                        maxX = Math.max(maxX, x + 1);
                        maxY = Math.max(maxY, y + 1);
                    }
                }
            }
            bitmap.recycle();
            // A fully transparent icon leaves min at 96 and max at 0, so the whole 96x96 square is
            // used instead.
            if (maxX > minX && maxY > minY) {
                bounds = new Rect(minX, minY, maxX, maxY);
            } else {
                bounds = new Rect(0, 0, 96, 96);
            }
            if (cache.size() < 32) {
                cache.put(resId, bounds);
            }
        }
        this.contentBounds = bounds;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect r = getBounds();
        Rect contentBounds = this.contentBounds;
        float scale = 0.0f;
        if (r != null && contentBounds != null && r.width() > 0 && r.height() > 0 && contentBounds.width() > 0 && contentBounds.height() > 0) {
            // Example: 48x48 bounds and a 24x32 content box give min(2.0, 1.5) = 1.5, so the
            // content fills the height and is centered horizontally.
            scale = Math.min((float) r.width() / contentBounds.width(), (float) r.height() / contentBounds.height());
        }
        // Empty bounds or an empty content box leave scale at 0, and nothing is drawn.
        if (scale <= 0.0f) {
            return;
        }
        int checkpoint = canvas.save();
        // Clipping keeps icon pixels outside the content box from spilling past these bounds once
        // scaled.
        canvas.clipRect(r);
        canvas.translate(r.exactCenterX(), r.exactCenterY());
        canvas.scale(scale, scale);
        canvas.translate(-contentBounds.exactCenterX(), -contentBounds.exactCenterY());
        Drawable drawable = this.icon;
        // The bounds are reset to the 96x96 square used for measuring, because contentBounds are
        // in that coordinate space.
        drawable.setBounds(0, 0, 96, 96);
        drawable.draw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.icon.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.icon.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
