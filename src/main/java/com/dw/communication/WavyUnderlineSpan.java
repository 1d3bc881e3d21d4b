/*
 * Draws a wavy underline under the part of each text line that this span covers, as a stroked sine
 * path below the baseline.
 */
package com.dw.communication;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.NoCopySpan;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;

public final class WavyUnderlineSpan implements LineBackgroundSpan, NoCopySpan {
        public final float waveHeight;
        public WavyUnderlineSpan(float waveHeight) { this.waveHeight = waveHeight; }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
            if (!(text instanceof Spanned)) return;
            Spanned spanned = (Spanned) text;
            // The span is clipped to this line's character range; if the span does not reach this
            // line, spanStart ends at or past spanEnd and nothing is drawn.
            int spanStart = Math.max(start, spanned.getSpanStart(this));
            int spanEnd = Math.min(end, spanned.getSpanEnd(this));
            if (spanStart >= spanEnd) return;
            // X positions are measured from the start of the line, and the end is capped at the
            // right edge.
            float startX = left + paint.measureText(text, start, spanStart);
            float endX = Math.min(right, startX + paint.measureText(text, spanStart, spanEnd));

            // A copy is changed, so the text paint passed in stays as it was.
            Paint wave = new Paint(paint);
            wave.setColor(0xffb84535);
            wave.setStyle(Paint.Style.STROKE);
            // The stroke is at least one pixel thick, even for very small heights.
            wave.setStrokeWidth(Math.max(1f, waveHeight));

            Path path = new Path();
            // With waveHeight 2, the path sits 6 px below the baseline, swings 2 px up and down,
            // and repeats every 12 px, since the sine argument reaches 2π at twice waveLength.
            float y = baseline + waveHeight * 3f;
            float waveLength = waveHeight * 3f;
            path.moveTo(startX, y);
            // One point per pixel keeps the curve smooth.
            for (float x = startX + 1f; x <= endX; x += 1f) {
                path.lineTo(x, y + (float) Math.sin((x - startX) * Math.PI / waveLength) * waveHeight);
            }
            canvas.drawPath(path, wave);
        }
    }
