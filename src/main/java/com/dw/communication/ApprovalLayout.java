/*
 * A LinearLayout whose behaviour is chosen by mode, with owner cast to the type each mode needs.
 * In modes 0 and 2, regaining window focus checks a flag on the owner, clears it and posts one
 * follow-up task. In mode 1, each measure pass first picks horizontal or vertical orientation from
 * the children's natural widths. Every other path behaves as a plain LinearLayout.
 */
package com.dw.communication;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.bridge.TaskRunner;

/**
 * Behaviour depends on mode. Mode 0 expects a PrivateApprovalsDialog owner, 1 a QuestionView,
 * and 2 a SpaceView. Any other owner type fails the cast.
 */
public final class ApprovalLayout extends LinearLayout {
    public final Object owner;
    public final int mode;

    public ApprovalLayout(Object owner, MainActivity activity, int mode) {
        super(activity);
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Fixes mode 1, so only the measuring branch applies, and takes its context from the owning
     * view.
     */
    public ApprovalLayout(QuestionView validator) {
        super(validator.getContext());
        mode = 1;
        owner = validator;
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        switch (this.mode) {
            case 0:
                super.onWindowFocusChanged(hasWindowFocus);
                if (hasWindowFocus && ((PrivateApprovalsDialog) owner).reloadQueued) {
                    ((PrivateApprovalsDialog) owner).reloadQueued = false;
                    post(new TaskRunner(this, 6));
                }
                break;
            case 2:
                super.onWindowFocusChanged(hasWindowFocus);
                if (hasWindowFocus && ((SpaceView) owner).submitting && !((SpaceView) owner).closed) {
                    ((SpaceView) owner).submitting = false;
                    post(new ServiceTaskRunnable(this, 8));
                }
                break;
            default:
                super.onWindowFocusChanged(hasWindowFocus);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            case 1:
                // Switch to a vertical layout when the children don't fit side by side
                int maxWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ?
                    MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight() :
                    Integer.MAX_VALUE;
                // Available width excludes padding; when the width is unspecified it is
                // Integer.MAX_VALUE, so the row never switches to vertical.
                int totalChildWidth = 0;
                for (int i = 0; i < this.getChildCount(); i++) {
                    View child = this.getChildAt(i);
                    if (child.getVisibility() == View.GONE) continue;

                    int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(childWidthSpec, childHeightSpec);
                    totalChildWidth += child.getMeasuredWidth() + ((QuestionView) this.owner).dp(4.0F); // Add minimal child margins
                }
                // Example: 328 px available, children 150 and 170 px wide, and dp(4.0F) giving 8
                // px: 158 + 178 = 336 > 328, so VERTICAL. Orientation is set before
                // super.onMeasure so that this same pass uses it.
                this.setOrientation(totalChildWidth > maxWidth ? VERTICAL : HORIZONTAL);

                // Call the original onMeasure
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }
}
