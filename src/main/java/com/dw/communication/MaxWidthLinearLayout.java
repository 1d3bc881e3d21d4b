/*
 * Vertical LinearLayout that limits its width to a share of the screen width, with the share
 * depending on the screen width in dp. It either forces exactly that width or uses it only as an
 * upper bound.
 */
package com.dw.communication;

import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class MaxWidthLinearLayout extends LinearLayout {
    public final boolean fixedWidth;
    public int index;

    public MaxWidthLinearLayout(MainActivity mainActivity, boolean z) {
        super(mainActivity);
        this.fixedWidth = z;
        setOrientation(1);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // An UNSPECIFIED spec (mode 0) carries no usable size, so the full screen width stands in
        // for the parent's width.
        int size = MeasureSpec.getMode(i) == 0 ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(i);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int i3 = displayMetrics.widthPixels;
        float f = displayMetrics.density;
        float f2 = ((float) i3) / f;
        // Wide screens get 56% capped at 620dp, mid screens 64%, and narrow screens 78%. For
        // example, 1800px at density 2 is 900dp, giving min(1008, 1240) = 1008px. 1080px at
        // density 2.625 is about 411dp, giving 842px.
        if (f2 >= 900.0f) {
            i3 = Math.min((int) (((float) i3) * 0.56f), (int) (f * 620.0f));
        } else if (f2 >= 600.0f) {
            i3 = (int) (((float) i3) * 0.64f);
        } else {
            i3 = (int) (((float) i3) * 0.78f);
        }
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST. The smaller of the
        // parent width and the cap is forced when fixedWidth is set, and used as a maximum
        // otherwise.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(size, i3), this.fixedWidth ? 1073741824 : Integer.MIN_VALUE), i2);
    }
}
