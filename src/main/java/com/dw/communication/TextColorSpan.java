/*
 * ForegroundColorSpan subclass that only passes the color through.
 */
package com.dw.communication;

import android.text.style.ForegroundColorSpan;

public final class TextColorSpan extends ForegroundColorSpan {
	public TextColorSpan(int color) {
		super(color);
	}
}
