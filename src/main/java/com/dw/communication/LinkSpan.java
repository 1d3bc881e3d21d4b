/*
 * Clickable span that only changes how text is drawn: bold, not underlined, a fixed color;
 * clicking does nothing.
 */
package com.dw.communication;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    public final String text;

    public LinkSpan(String text) {
        // Null text is stored as an empty string.
        this.text = text == null ? "" : text;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(-16027255);
        paint.setUnderlineText(false);
        paint.setFakeBoldText(true);
    }
}
