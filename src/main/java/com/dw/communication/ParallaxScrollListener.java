/*
 * Moves the onboarding intro image down by 14 percent of the scroll offset, so it drifts slower
 * than the content. For example, scrollY 200 gives a 28 px translation.
 */
package com.dw.communication;

import android.view.View;

public final
class ParallaxScrollListener implements View.OnScrollChangeListener
{
    public final OnboardingActivity activity;

    public ParallaxScrollListener(OnboardingActivity activity)
    {
        this.activity = activity;
    }

    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {

        OnboardingActivity c = activity;
        View introImage = c.introImage;
        // The image may be absent, in which case scrolling moves nothing.
        if (introImage != null) {
            introImage.setTranslationY((float) scrollY * 0.14f);
        }
    }
}
