/*
 * A LinearLayout whose height is capped at 80% of the screen height, whatever the parent offers.
 */
package com.dw.communication;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class MaxHeightLinearLayout extends LinearLayout {
    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int mode = View.MeasureSpec.getMode(heightSpec);
        int requestedHeight = mode == View.MeasureSpec.UNSPECIFIED
                ? screenHeight
                : View.MeasureSpec.getSize(heightSpec);
        // Example: screen 2000 px, parent EXACTLY 1900 gives min(1900, 1600) = 1600, passed on as
        // AT_MOST, so content may be shorter.
        int limitedHeight = Math.min(requestedHeight, (int) (screenHeight * 0.8F));
        super.onMeasure(
                widthSpec,
                View.MeasureSpec.makeMeasureSpec(limitedHeight, View.MeasureSpec.AT_MOST
                )
        );
    }
}
