/*
 * Slides, scales and fades a view in as progress goes from 0 to 1.
 */
package com.dw.communication;

import android.view.View;

public final class ScaleFadeTransition implements ProgressListener2 {

    public final View view;
    public final float distance;
    public final AnimationParams settings;

    public ScaleFadeTransition(View view, float distance, AnimationParams settings) {
        this.view = view;
        this.distance = distance;
        this.settings = settings;
    }

    @Override
    public void onProgress(float progress) {
        float inverse = 1f - progress;
        view.setTranslationY(inverse * distance);
        float scale = 1f - 0.14f * inverse * settings.intensity;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(Math.max(0f, Math.min(1f, progress * 1.6f)));
    }
}
