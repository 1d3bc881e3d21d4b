/*
 * onMeasure decides whether the second child fits beside the first child's last text line, sizing
 * side by side or stacked. onLayout then pins the first child to the top-left corner and the
 * second to the bottom-right. Exactly two children at indices 0 and 1 are assumed.
 */
package com.dw.communication;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Places the second child after the end of the first child's last line, or
 * below the first child when it does not fit in the available width.
 */
public final class TextWithSuffixLayout extends ViewGroup {

	public TextWithSuffixLayout(Context context) {
		super(context);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		final View c0 = getChildAt(0);
		final View c1 = getChildAt(1);
		final int w = r - l;
		final int h = b - t;
		final int w0 = c0.getMeasuredWidth();
		final int h0 = c0.getMeasuredHeight();
		final int w1 = c1.getMeasuredWidth();
		final int h1 = c1.getMeasuredHeight();
		c0.layout(0, 0, w0, h0);
		// Both edges align with this group's bounds, so the stacked case puts the second child
		// below the first because the height is their sum.
		c1.layout(w - w1, h - h1, w, h);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final View c0 = getChildAt(0);
		final View c1 = getChildAt(1);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		final int maxWidth;
		// An unbounded width becomes the largest size a MeasureSpec can hold, and both children
		// are then measured AT_MOST that width.
		if (mode == MeasureSpec.UNSPECIFIED)
			maxWidth = (1 << 30) - 1;
		else
			maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				maxWidth, MeasureSpec.AT_MOST);
		measureChild(c0, widthMeasureSpec, heightMeasureSpec);
		measureChild(c1, widthMeasureSpec, heightMeasureSpec);

		final int m = UiStyles.dp(getContext(), 6);
		final int w, h;
		float tailWidth = c0.getMeasuredWidth();
		if (c0 instanceof TextView) {
			Layout layout = ((TextView) c0).getLayout();
			if (layout != null) {
				float lineWidth = layout.getLineWidth(layout
						.getLineCount() - 1);
				// For example, wrapped text whose last line is 80px wide with 10px left padding
				// gives a 90px tail, far less than the full measured width.
				tailWidth = c0.getPaddingLeft() + lineWidth;
			}
		}

		if (tailWidth + m + c1.getMeasuredWidth() <= MeasureSpec
				.getSize(widthMeasureSpec)) {
			w = Math.max(c0.getMeasuredWidth(),
					(int) tailWidth + m + c1.getMeasuredWidth());
			h = Math.max(c0.getMeasuredHeight(), c1.getMeasuredHeight());
		} else {
			w = Math.max(c0.getMeasuredWidth(), c1.getMeasuredWidth());
			h = c0.getMeasuredHeight() + c1.getMeasuredHeight();
		}
		setMeasuredDimension(
				Math.min(w, MeasureSpec.getSize(widthMeasureSpec)),
				h);
	}
}
