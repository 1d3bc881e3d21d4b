/*
 * Signature drawing surface for a QuestionView: touches are stored in the host's SignaturePad as
 * fractions of the view size and scaled back to pixels when drawn. Finished strokes and the stroke
 * in progress are drawn as connected line segments. Drawing is accepted only while the question is
 * pending; starting a stroke unchecks the consent box and blocks parent interception until the
 * stroke ends or is cancelled.
 */
package com.dw.communication;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SignaturePadView extends View {
    public final QuestionView host;
    public final Paint paint = new Paint(1);

    public SignaturePadView(QuestionView questionView) {
        super(questionView.getContext());
        this.host = questionView;
        setSaveEnabled(false);
        setContentDescription(questionView.t("Draw your signature"));
        setBackground(UiStyles.createRoundedDrawable(getContext(), UiStyles.surfaceColor, 6, 1, UiStyles.inputColor));
        this.paint.setColor(UiStyles.textColor);
        this.paint.setStrokeWidth(questionView.dp(2.0f));
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Joins consecutive points; a one-point stroke draws nothing. Point (0.5, 0.25) on a 200 x 100
     * view lands at (100, 25).
     */
    public final void drawStrokes(Canvas canvas, List list) {
        if (list == null) {
            return;
        }
        for (int i = 1; i < list.size(); i++) {
            int i2 = i - 1;
            canvas.drawLine(((float[]) list.get(i2))[0] * getWidth(), ((float[]) list.get(i2))[1] * getHeight(), ((float[]) list.get(i))[0] * getWidth(), ((float[]) list.get(i))[1] * getHeight(), this.paint);
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SignaturePad signatureMark = this.host.signaturePad;
        Iterator it = ((ArrayList) signatureMark.strokes).iterator();
        while (it.hasNext()) {
            drawStrokes(canvas, (List) it.next());
        }
        drawStrokes(canvas, (ArrayList) signatureMark.currentStroke);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        QuestionView questionView = this.host;
        SignaturePad signatureMark = questionView.signaturePad;
        if (!questionView.isPending()) {
            return false;
        }
        // Math.max keeps a zero-sized view from dividing by zero.
        float x = motionEvent.getX() / Math.max(1, getWidth());
        float y = motionEvent.getY() / Math.max(1, getHeight());
        int actionMasked = motionEvent.getActionMasked();
        // Down starts a stroke, move adds a point, up adds the last point, ends the stroke and
        // reports a click; cancel discards the stroke in progress.
        if (actionMasked != 0) {
            if (actionMasked == 1) {
                signatureMark.addPoint(x, y);
                signatureMark.endStroke();
                getParent().requestDisallowInterceptTouchEvent(false);
                super.performClick();
            } else if (actionMasked == 2) {
                signatureMark.addPoint(x, y);
            } else {
                if (actionMasked != 3) {
                    return true;
                }
                ArrayList arrayList = (ArrayList) signatureMark.currentStroke;
                if (arrayList != null) {
                    // The cancelled points are taken off pointCount so they stop counting toward
                    // the total.
                    signatureMark.pointCount -= arrayList.size();
                }
                signatureMark.currentStroke = null;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            // When startStroke refuses, returning false on the down event means the rest of this
            // gesture is not delivered to the view.
            if (!signatureMark.startStroke(x, y)) {
                questionView.statusView.setText(questionView.t("Signature limit reached. Clear the mark to draw again."));
                return false;
            }
            questionView.consentBox.setChecked(false);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override // android.view.View
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
