/*
 * Answers whether a dialog opened earlier is still relevant: it returns true only while the
 * activity still holds the same screen, session and chat objects it had when the check was built,
 * the same isSupabase flag and resolved URL, the dialog is showing, and the activity is neither
 * finishing nor destroyed.
 */
package com.dw.communication;

import android.app.AlertDialog;

import app.remote.BackendClient;

import java.util.function.BooleanSupplier;

public final class DialogStillShowingCheck implements BooleanSupplier {
    public final MainActivity activity;
    public final Session expectedScreen;
    public final BackendClient expectedSession;
    public final Conversation2 expectedFlow;
    public final boolean expectedValid;
    public final String expectedId;
    public final AlertDialog dialog;

    public DialogStillShowingCheck(
            MainActivity activity,
            Session expectedScreen,
            BackendClient expectedSession,
            Conversation2 expectedFlow,
            boolean expectedValid,
            String expectedId,
            AlertDialog dialog
    ) {
        this.activity = activity;
        this.expectedScreen = expectedScreen;
        this.expectedSession = expectedSession;
        this.expectedFlow = expectedFlow;
        this.expectedValid = expectedValid;
        this.expectedId = expectedId;
        this.dialog = dialog;
    }

    @Override
    public final boolean getAsBoolean() {
        MainActivity activity = this.activity;
        // Objects are compared by reference, so a replacement with equal content still counts as a
        // change; expectedId must be non-null because equals is called on it, and evaluation stops
        // at the first false condition.
        return activity.currentSession == expectedScreen
                && activity.session2 == expectedSession
                && activity.currentChat == expectedFlow
                && expectedValid == activity.session.isSupabase()
                && expectedId.equals(activity.session.resolveSupabaseUrl())
                && dialog.isShowing()
                && !activity.isFinishing()
                && !activity.isDestroyed();

    }
}
