/*
 * Plays a two-stage press animation on a view and then runs the end action.
 */
package com.dw.communication;

import android.view.View;

public final class PressAnimation implements Runnable {
    public final int kind;
    public final View view;
    public final DispatchRunnable2 endAction;

    public PressAnimation(View view, DispatchRunnable2 endAction, int kind) {
        this.kind = kind;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Stage one squashes the view to 0.94 wide and 1.06 tall over 70 ms, then chains a
                // kind 1 instance as its end action.
                View view = this.view;
                view.animate()
                        .scaleX(0.94f)
                        .scaleY(1.06f)
                        .setDuration(70)
                        .withEndAction(new PressAnimation(view, endAction, 1))
                        .start();
                break;
            }
            default:
                // Stage two grows the view to 1.16 and fades it out over 110 ms before the end
                // action runs, so the whole press takes about 180 ms.
                view.animate()
                        .scaleX(1.16f)
                        .scaleY(1.16f)
                        .alpha(0f)
                        .setDuration(110)
                        .withEndAction(endAction)
                        .start();
                break;
        }
    }
}
