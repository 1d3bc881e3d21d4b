package com.dw.communication;

import android.view.View;

public final class ChoiceClickListener2 implements View.OnClickListener {

    /** Which way to choose. */
    public final int mode;
    /** The sink that receives the chosen option. */
    public final MainActivityCallbacks sink;
    /** What this listener does when its button is tapped. */
    public final DialogDismissRunnable action;

    /** Builds the listener. */
    public ChoiceClickListener2(MainActivityCallbacks sink, DialogDismissRunnable action, int mode) {
        this.mode = mode;
        this.sink = sink;
        this.action = action;
    }

    /** Runs when the button is tapped. */
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                sink.accepts("company");
                action.run();
                return;
            default:
                sink.accepts("hidden");
                action.run();
                return;
        }
    }
}
