package com.dw.communication;

import android.widget.Toast;

import app.webview.FailureListener;

/** Hears how a request an activity started ended; kind 16 is onboarding's profile visibility update. */
public final class ActivityCallback implements FailureListener {
    public final Object target;
    public final int kind;

    public ActivityCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Shows why the request failed on the activity's UI thread. */
    @Override
    public void onFailure(Exception failure) {
        OnboardingActivity activity = (OnboardingActivity) target;
        // Toast duration 1 is LENGTH_LONG.
        activity.runOnUiThread(() -> Toast.makeText(activity, activity.localize(failure.getMessage()), 1).show());
    }
}
