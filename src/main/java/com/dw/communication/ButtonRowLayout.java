/*
 * A LinearLayout that places two button rows side by side when they fit the available width and
 * stacks them vertically when they do not. onMeasure first caps the widths of the three buttons
 * from the incoming width. It then measures both rows against that width and adds up their natural
 * widths. Only after choosing the orientation from that sum does it let LinearLayout measure, so
 * the chosen direction applies in the same pass.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ButtonRowLayout extends LinearLayout {
    public final MainActivity activity;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;

    /**
     * The activity arrives twice: the first argument is kept for dp conversion and the second
     * becomes the view's Context. Both are used exactly as passed.
     */
    public ButtonRowLayout(MainActivity activity, MainActivity context, Button firstButton, Button secondButton, Button thirdButton, LinearLayout firstRow, LinearLayout secondRow) {
        super(context);
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        TextView first = this.firstButton;
        MainActivity activity = this.activity;
        boolean paused = MainActivity.previewsPaused;
        int minWidth = activity.dpToPx(48);
        // The first two buttons may each take half the width, but never less than 48 dp. For
        // example, at 600 px wide and 2 px per dp, each is capped at max(96, 300) = 300 px. The
        // third button gets all but 48 dp, with a floor of 44 dp.
        int half = size / 2;
        first.setMaxWidth(Math.max(minWidth, half));
        this.secondButton.setMaxWidth(Math.max(activity.dpToPx(48), half));
        this.thirdButton.setMaxWidth(Math.max(activity.dpToPx(44), size - activity.dpToPx(48)));
        View[] rows = new View[]{this.firstRow, this.secondRow};
        int totalWidth = 0;

        for (int index = 0; index < 2; index++) {
            View row = rows[index];
            // Integer.MIN_VALUE is the AT_MOST mode and 0 is UNSPECIFIED, so each row reports its
            // natural width up to size, with any height.
            row.measure(View.MeasureSpec.makeMeasureSpec(size, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0));
            totalWidth += row.getMeasuredWidth();
        }

        // stack the rows vertically when they don't fit side by side
        this.setOrientation(totalWidth > size ? 1 : 0);
        // This must run after setOrientation so the superclass lays out the children in the
        // direction just chosen.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
