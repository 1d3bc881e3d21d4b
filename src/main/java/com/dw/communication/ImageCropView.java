/*
 * Touch view for choosing a square crop of a bitmap: one finger pans, pinches go to
 * CropScaleListener, and a dimmed overlay marks a centred circle. scale and offsetX/offsetY map
 * bitmap pixels to view pixels, and drawing, clamping and renderCrop all share that mapping. The
 * first usable size fits and centres the image. renderCrop turns the centred square of the current
 * view into a 512-pixel bitmap.
 */
package com.dw.communication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class ImageCropView extends View {
    public final Bitmap bitmap;
    public final ScaleGestureDetector gestureDetector;
    public final Paint bitmapPaint =
            new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
    public final Paint overlayPaint =
            new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint =
            new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View x equals offsetX plus bitmap x times scale, and likewise for y.
     */
    public float scale = 1f;
    public float minScale = 1f;
    public float offsetX;
    public float offsetY;
    public float touchX;
    public float touchY;
    public boolean fitted;

    public ImageCropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        this.setBackgroundColor(Color.rgb(18, 40, 51));
        this.overlayPaint.setColor(0x84000000);
        this.ringPaint.setColor(Color.WHITE);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(2f * this.getResources()
                .getDisplayMetrics().density);
        this.gestureDetector = new ScaleGestureDetector(
                context, new CropScaleListener(this));
    }

    /**
     * Limits each offset to the range from view size minus scaled size up to 0. Example: a
     * 1000-pixel-wide bitmap at scale 0.5 in a 400-pixel view allows offsetX from -100 to 0, so
     * -150 becomes -100 and 20 becomes 0.
     */
    public final void clampOffsets() {
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        offsetX = Math.max(getWidth() - width,
                Math.min(0f, offsetX));
        offsetY = Math.max(getHeight() - height,
                Math.min(0f, offsetY));
    }

    /**
     * Example: a 400×600 view gives viewSize 400 and outputScale 1.28. The vertical shift
     * subtracts (600 - 400) / 2 = 100, so view point (0, 100), the top-left of the centred square,
     * lands at output (0, 0). The whole square is filled, not only the circle.
     */
    public final Bitmap renderCrop() {
        int outputSize = 512;
        Bitmap cropped = Bitmap.createBitmap(outputSize, outputSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        float viewSize = Math.min(getWidth(), getHeight());
        float outputScale = outputSize / viewSize;
        Matrix matrix = new Matrix();
        matrix.postScale(scale * outputScale, scale * outputScale);
        matrix.postTranslate((offsetX - (getWidth() - viewSize) / 2f) * outputScale,
                (offsetY - (getHeight() - viewSize) / 2f) * outputScale);
        canvas.drawColor(Color.rgb(18, 40, 51));
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        return cropped;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Example: at density 2 the stroke is 4 and the inset 8, so a 400-pixel-wide view gets
        // radius 200 - 8 = 192 and the ring stays inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float inset = 2f * ringPaint.getStrokeWidth();
        radius -= inset;
        Path overlay = new Path();
        // Even-odd filling of the full rectangle plus the circle leaves the circle unpainted, so
        // only the area outside it is dimmed.
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(0f, 0f, getWidth(), getHeight(),
                Path.Direction.CW);
        overlay.addCircle(getWidth() / 2f, getHeight() / 2f, radius,
                Path.Direction.CW);
        canvas.drawPath(overlay, overlayPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius,
                ringPaint);
    }

    @Override
    public final void onSizeChanged(int width, int height,
            int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width <= 0 || height <= 0 || bitmap.getWidth() <= 0
                || bitmap.getHeight() <= 0) {
            return;
        }
        // Cover scale: the larger ratio makes both sides at least fill the view. Example: an
        // 800×800 bitmap in a 400×600 view gives max(0.5, 0.75) = 0.75, a 600×600 image, and
        // first-fit offsets of (-100, 0).
        minScale = Math.max(width / (float) bitmap.getWidth(),
                height / (float) bitmap.getHeight());
        // Fit and centre only on the first usable size. Later size changes keep the user's zoom
        // (raised to minScale if needed) and pan and only re-clamp.
        if (!fitted) {
            scale = minScale;
            float currentWidth = bitmap.getWidth() * scale;
            float currentHeight = bitmap.getHeight() * scale;
            offsetX = (width - currentWidth) / 2f;
            offsetY = (height - currentHeight) / 2f;
            fitted = true;
        }
        scale = Math.max(scale, minScale);
        clampOffsets();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so pinches are tracked even when this
        // method handles the same event.
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            return true;
        }
        // Panning moves by the change since the last recorded point. It is skipped during a pinch
        // and with more than one pointer down.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && !gestureDetector.isInProgress()
                && event.getPointerCount() == 1) {
            float currentX = event.getX();
            float currentY = event.getY();
            offsetX += currentX - touchX;
            offsetY += currentY - touchY;
            touchX = currentX;
            touchY = currentY;
            clampOffsets();
            invalidate();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // When pointer 0 lifts the anchor moves to pointer 1, otherwise to pointer 0, so the
            // next one-finger move continues from a finger still down instead of jumping.
            int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                    && event.getActionIndex() == 0 ? 1 : 0;
            touchX = event.getX(index);
            touchY = event.getY(index);
        }
        return true;
    }
}
