/*
 * Runs on the UI thread after a profile save and re-enables the save button, then either reports
 * the failure or applies the saved values locally. On success it rebuilds the activity's settings
 * from the edited fields, keeping id, email, phone and organization from the active session. It
 * then retranslates chats with the new headline, confirms with a toast and switches to tab index
 * 3.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public final class ProfileSaveResultRunnable implements Runnable {
    public final MainActivity activity;
    public final Button saveButton;
    public final androidx.fragment.app.a_2 result;
    public final String firstName;
    public final String lastName;
    public final String headline;
    public final String location;
    public final String website;
    public final boolean visible;
    public final boolean notify;

    public ProfileSaveResultRunnable(MainActivity activity, Button saveButton, androidx.fragment.app.a_2 result,
            String firstName, String lastName, String headline, String location, String website,
            boolean visible, boolean notify) {
        this.activity = activity;
        this.saveButton = saveButton;
        this.result = result;
        this.firstName = firstName;
        this.lastName = lastName;
        this.headline = headline;
        this.location = location;
        this.website = website;
        this.visible = visible;
        this.notify = notify;
    }

    @Override
    public final void run() {
        final MainActivity activity = this.activity;
        final View saveButton = this.saveButton;
        final androidx.fragment.app.a_2 result = this.result;
        final String firstName = this.firstName;
        final String lastName = this.lastName;
        final String headline = this.headline;
        final String location = this.location;
        final String website = this.website;
        final boolean visible = this.visible;
        final boolean notify = this.notify;
        final boolean previewsPaused = MainActivity.previewsPaused;
        // The button is re-enabled before either outcome is handled, so a retry is possible after
        // success or failure.
        saveButton.setEnabled(true);
        // When the result's c value is false, its e value is toasted as text, or a generic message
        // if e is null, and local settings are left unchanged.
        if (!result.c) {
            final String message = (String) result.e;
            Toast.makeText(activity, message != null ? message : "Profile update failed.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // activeSession is read at this point, so if it changed while the save ran, the newer
        // session's id and contact fields are the ones used.
        final Session session = activity.activeSession;
        activity.replaceSettings(firstName, lastName, session.objectId, session.email,
                session.phone, headline, location, session.organizationName, website, visible, notify);
        activity.retranslateChats(headline);
        Toast.makeText(activity, "Profile saved.", Toast.LENGTH_SHORT).show();
        activity.showTab(3);
    }
}
