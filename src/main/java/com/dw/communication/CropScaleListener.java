package com.dw.communication;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of the crop view around the pinch focus. The scale stays between the view's cover
 * scale and eight times it, and the offsets are clamped so the bitmap keeps covering the view.
 */
public final class CropScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ImageCropView view;

    public CropScaleListener(ImageCropView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previous = view.scale;
        float next = Math.max(view.minScale, Math.min(view.minScale * 8f, previous * detector.getScaleFactor()));
        float factor = next / previous;
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        // The image point under the focus stays under it.
        view.offsetX = focusX - (focusX - view.offsetX) * factor;
        view.offsetY = focusY - (focusY - view.offsetY) * factor;
        view.scale = next;
        view.clampOffsets();
        view.invalidate();
        return true;
    }
}
