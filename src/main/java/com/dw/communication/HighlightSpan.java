/*
 * Adds no behavior; the color goes straight to BackgroundColorSpan.
 */
package com.dw.communication;

import android.text.style.BackgroundColorSpan;

// A BackgroundColorSpan subtype.
public final class HighlightSpan extends BackgroundColorSpan {
  public HighlightSpan(int color) {
    super(color);
  }
}
