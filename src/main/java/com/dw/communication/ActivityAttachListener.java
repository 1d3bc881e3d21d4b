package com.dw.communication;

import android.view.View;

/**
 * For the people search shown inside a screen instead of a dialog: when its view leaves the
 * window, the search closes as a dismissed dialog would.
 */
public final class ActivityAttachListener implements View.OnAttachStateChangeListener {
    public final PeopleSearchDialog search;
    public final MainActivity activity;

    public ActivityAttachListener(PeopleSearchDialog search, MainActivity activity) {
        this.search = search;
        this.activity = activity;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        search.close();
    }
}
