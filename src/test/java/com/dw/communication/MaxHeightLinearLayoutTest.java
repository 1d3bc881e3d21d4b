package com.dw.communication;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightLinearLayoutTest {
    @Test
    public void heightIsCappedAtFourFifthsOfTheScreen() {
        MaxHeightLinearLayout layout = new MaxHeightLinearLayout(RuntimeEnvironment.getApplication());
        View tall = new View(layout.getContext());
        tall.setMinimumHeight(100000);
        layout.addView(tall, new LinearLayout.LayoutParams(10, 100000));
        int screen = layout.getResources().getDisplayMetrics().heightPixels;
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals((int) (screen * 0.8F), layout.getMeasuredHeight());
    }
}
