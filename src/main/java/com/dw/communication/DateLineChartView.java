/*
 * Draws two series of dated values as dots and lines across a fixed date range. The view is hidden
 * from accessibility. The x position comes from a point's day offset from the start date, divided
 * by the span in days. The y position comes from the value's share of maxValue. Each onDraw draws
 * five grid lines, then a solid series from startMilliSeconds, then a dashed series from
 * milliSeconds, reusing one Paint and Path.
 */
package com.dw.communication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.time.LocalDate;
import java.util.List;

public final class DateLineChartView extends View {
    public final List points;
    public final long maxValue;
    public final long startEpochDay;
    public final long spanDays;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public DateLineChartView(Context context, List points, long maxValue, String start, String end) {
        super(context);
        this.points = points;
        // maxValue and spanDays are clamped to at least 1 so the scaling in drawSeries never
        // divides by zero; equal start and end dates give a span of 1.
        this.maxValue = Math.max(1, maxValue);
        startEpochDay = LocalDate.parse(start).toEpochDay();
        spanDays = Math.max(1, LocalDate.parse(end).toEpochDay() - startEpochDay);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = UiStyles.dp(getContext(), 3);
        float top = inset;
        float bottom = getHeight() - inset;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiStyles.dp(getContext(), 1));
        paint.setColor(UiStyles.dividerColor);
        for (int i = 0; i <= 4; i++) {
            // With i from 0 to 4 the lines sit at 0, ¼, ½, ¾ and the full drawing height.
            float y = top + ((bottom - top) * i / 4f);
            canvas.drawLine(inset, y, getWidth() - inset, y, paint);
        }
        drawSeries(canvas, false, inset, bottom);
        drawSeries(canvas, true, inset, bottom);
    }

    // Consecutive days are joined by a line; a gap in the dates starts a new segment.
    public final void drawSeries(Canvas canvas, boolean lines, float inset, float bottom) {
        float usableWidth = getWidth() - inset * 2;
        // The shared path is cleared so the second series does not redraw the first.
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            TimedSample point = (TimedSample) points.get(i);
            // A point three days after the start with spanDays 6 lands halfway across the usable
            // width.
            float x = inset + usableWidth * (float) (LocalDate.parse(point.label).toEpochDay() - startEpochDay) / spanDays;
            float y = bottom - (bottom - inset) * ((lines ? point.milliSeconds : point.startMilliSeconds) / maxValue);
            if (i == 0) path.moveTo(x, y);
            else if (LocalDate.parse(((TimedSample) points.get(i - 1)).label).plusDays(1).equals(LocalDate.parse(point.label))) path.lineTo(x, y);
            else path.moveTo(x, y);
            paint.setColor(lines ? DashboardView.ACCENT_COLOR : UiStyles.accentColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, UiStyles.dp(getContext(), 2), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiStyles.dp(getContext(), 2));
        if (lines) paint.setPathEffect(new DashPathEffect(new float[]{UiStyles.dp(getContext(), 5), UiStyles.dp(getContext(), 3)}, 0));
        canvas.drawPath(path, paint);
        // Clears the dash so the grid on the next onDraw is drawn solid.
        paint.setPathEffect(null);
    }
}
