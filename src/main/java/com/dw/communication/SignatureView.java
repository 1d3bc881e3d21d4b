/*
 * Custom view that draws a hand-drawn signature and, when a SignaturePad draft is given, records
 * new strokes from touch input. Points are stored as fractions of the view's width and height and
 * scaled back to pixels at draw time. With no draft, the view only draws strokes from a JSON array
 * of [x, y] point arrays. Touch handling feeds the draft's stroke lifecycle and invalidates the
 * view after each handled event, so onDraw shows the stroke while it is being drawn.
 */
package com.dw.communication;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class SignatureView extends View {
    public final ApprovalDialog screen;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null makes the view read-only: onDraw shows savedStrokes and onTouchEvent refuses all
     * touches.
     */
    public final SignaturePad draft;
    public final JSONArray savedStrokes;

    public SignatureView(
            ApprovalDialog screen,
            SignaturePad draft,
            JSONArray savedStrokes
    ) {
        super(screen.activity);
        this.screen = screen;
        this.draft = draft;
        this.savedStrokes = savedStrokes;
        setBackground(UiStyles.createRoundedDrawable(
                screen.activity,
                UiStyles.surfaceColor,
                4,
                1,
                UiStyles.dividerColor
        ));
        // Turns off framework save and restore of this view's state; strokes live in draft and
        // savedStrokes.
        setSaveEnabled(false);
        setContentDescription(screen.localize(
                screen.translator,
                draft == null
                        ? "Recorded hand-drawn mark"
                        : "Hand-drawn mark, optional"
        ));
        paint.setColor(UiStyles.textColor);
        paint.setStrokeWidth(UiStyles.dp(screen.activity, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Joins consecutive points with straight segments, so a stroke with fewer than two points
     * draws nothing. For example, the point (0.5, 0.25) in a 400×200 view lands at pixel (200,
     * 50).
     */
    public final void drawStroke(Canvas canvas, List<float[]> value) {
        if (value == null) return;
        for (int i = 1; i < value.size(); i++) {
            canvas.drawLine(
                    value.get(i - 1)[0] * getWidth(),
                    value.get(i - 1)[1] * getHeight(),
                    value.get(i)[0] * getWidth(),
                    value.get(i)[1] * getHeight(),
                    paint
            );
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (draft != null) {
            // Completed strokes are drawn first, then the stroke still under the finger.
            for (List<float[]> value : (ArrayList<List<float[]>>) draft.strokes) {
                drawStroke(canvas, value);
            }
            drawStroke(canvas, (ArrayList) draft.currentStroke);
        } else if (savedStrokes != null) {
            for (int i = 0; i < savedStrokes.length(); i++) {
                JSONArray stroke = savedStrokes.optJSONArray(i);
                for (int point = 1;
                     stroke != null && point < stroke.length();
                     point++) {
                    JSONArray start = stroke.optJSONArray(point - 1);
                    JSONArray end = stroke.optJSONArray(point);
                    // A malformed point skips only the segments that touch it; the rest of the
                    // stroke still draws.
                    if (start == null || end == null) continue;
                    canvas.drawLine(
                            (float) start.optDouble(0) * getWidth(),
                            (float) start.optDouble(1) * getHeight(),
                            (float) end.optDouble(0) * getWidth(),
                            (float) end.optDouble(1) * getHeight(),
                            paint
                    );
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view takes no part in the gesture, so the parent can
        // handle it.
        if (draft == null
                || !isEnabled()
                || !screen.canShow()
                || screen.session.isActive()) {
            return false;
        }
        // Math.max(1, …) avoids dividing by zero before layout. Values are not clamped, so a touch
        // dragged outside the view can give fractions below 0 or above 1.
        float x = event.getX() / Math.max(1, getWidth());
        float y = event.getY() / Math.max(1, getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                // When the draft refuses a new stroke, the error is shown and false is returned,
                // so the rest of this gesture is not delivered to the view.
                if (!draft.startStroke(x, y)) {
                    screen.showError(new IllegalArgumentException(
                            "Signature limit reached. Clear the mark to draw again."
                    ));
                    return false;
                }
                // Stops an enclosing container from taking the move events while a stroke is being
                // drawn; it is released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            case MotionEvent.ACTION_MOVE -> draft.addPoint(x, y);
            case MotionEvent.ACTION_UP -> {
                draft.addPoint(x, y);
                draft.endStroke();
                getParent().requestDisallowInterceptTouchEvent(false);
                // Calls the View implementation directly, which fires click handling and
                // accessibility events for the finished stroke.
                super.performClick();
            }
            case MotionEvent.ACTION_CANCEL -> {
                // A cancelled stroke is discarded and its points are subtracted from pointCount,
                // so the draft's limit counts only strokes that were kept.
                ArrayList currentStroke = (ArrayList) draft.currentStroke;
                if (currentStroke != null) {
                    draft.pointCount -= currentStroke.size();
                }
                draft.currentStroke = null;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Other actions are consumed without a redraw.
            default -> {
                return true;
            }
        }
        invalidate();
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
