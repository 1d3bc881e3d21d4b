/*
 * Runnable with two behaviours picked by action: code 0 redraws the join-request section through
 * renderJoinRequests, and any other code starts a background load of the requests for the
 * signed-in remote session. The loader gets the same layout, label and button.
 */
package com.dw.communication;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CompanyAdminRefreshTask implements Runnable {
    public final int action; public final MainActivity activity; public final LinearLayout layout; public final TextView label; public final ImageButton button;
    public CompanyAdminRefreshTask(MainActivity activity, LinearLayout layout, TextView label, ImageButton button, int action) { this.action = action; this.activity = activity; this.layout = layout; this.label = label; this.button = button; }
    @Override
    public void run() {
        switch (action) {
        case 0: {
        boolean paused = MainActivity.previewsPaused;
        activity.renderJoinRequests(layout, label, button);
        return;
    }
        default: {
        Session current = activity.remoteSession;
        // With no remote session, or one not signed in, only the label changes and no thread
        // starts.
        if (current == null || !current.signedIn) {
            label.setText(activity.localize("Sign in to review group requests."));
            return;
        }
        button.setEnabled(false);
        label.setText(activity.localize("Loading requests..."));
        new Thread(new ContactReviewLoader(activity, current, button, layout, label, 0), "dw-company-admin-join-requests").start();
        return;
    }
        }
    }}
