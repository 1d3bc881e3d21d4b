/*
 * Drives two animations from one ValueAnimator listener. Mode 0 tints an ImageView. For progress
 * p, saturation is 0.55 + 0.45p and the RGB channels are scaled by 0.62 + 0.38p with alpha
 * untouched; p = 0.5 gives 0.775 and 0.81, and p = 1 gives an unchanged image. Any other mode
 * copies the value into a LoadingSpinnerView's phase and invalidates the view so it redraws.
 */
package com.dw.communication;

import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;

public final class ImageAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View target;
    public ImageAnimationListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
        case 0: {
            ImageView target = (ImageView) this.target;
            float progress = (float) animation.getAnimatedValue();
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.55f + progress * 0.45f);
            float enchantedBrightness = 0.62f + progress * 0.38f;
            ColorMatrix enchantedScale = new ColorMatrix();
            enchantedScale.setScale(enchantedBrightness, enchantedBrightness,
                    enchantedBrightness, 1.0f);
            matrix.postConcat(enchantedScale);
            target.setColorFilter(new ColorMatrixColorFilter(matrix));
            break; }
        default: {
            LoadingSpinnerView target = (LoadingSpinnerView) this.target;
            target.phase = (float) animation.getAnimatedValue();
            target.invalidate(); break; }
        }
    }
}
