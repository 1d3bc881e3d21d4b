/*
 * Sends the edited profile fields to the backend through BackendClient.updateProfile, then hands
 * the outcome and the same field values to a ProfileSaveResultRunnable on the UI thread. The user
 * id and email come from the activity's active session at the moment run executes, not from
 * construction.
 */
package com.dw.communication;

import android.widget.Button;

import app.remote.BackendClient;

public final class ProfileSaveRunnable implements Runnable {
    public final MainActivity activity;
    public final String firstName;
    public final String lastName;
    public final String headline;
    public final String location;
    public final String website;
    public final boolean visible;
    public final boolean notify;
    public final Button saveButton;

    public ProfileSaveRunnable(MainActivity activity, String firstName, String lastName, String headline,
            String location, String website, boolean visible, boolean notify, Button saveButton) {
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.headline = headline;
        this.location = location;
        this.website = website;
        this.visible = visible;
        this.notify = notify;
        this.saveButton = saveButton;
    }

    @Override
    public final void run() {
        final MainActivity activity = this.activity;
        final BackendClient client = activity.session2;
        final Session session = activity.activeSession;
        final String userId = session.objectId;
        final String email = session.email;
        final String firstName = this.firstName;
        final String lastName = this.lastName;
        final String headline = this.headline;
        final String location = this.location;
        final String website = this.website;
        final boolean visible = this.visible;
        final boolean notify = this.notify;
        // updateProfile returns its result directly instead of taking a callback. The save button
        // is not touched here; it is only carried along so the result step can re-enable it.
        final androidx.fragment.app.a_2 result = client.updateProfile(firstName, lastName, userId, email,
                headline, location, website, visible, notify, session);
        activity.runOnUiThread(new ProfileSaveResultRunnable(activity, saveButton, result, firstName, lastName, headline,
                location, website, visible, notify));
    }
}
