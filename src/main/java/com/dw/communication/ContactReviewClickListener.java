/*
 * Handles clicks for the admin contact-review buttons. It disables the action layout and starts a
 * background InvitationReviewTask for the contact. Mode 0 gives the task false and any other mode
 * gives it true, so one class serves both buttons. The task also receives the container, label,
 * button and layout it may update.
 */
package com.dw.communication;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ContactReviewClickListener implements android.view.View.OnClickListener {
    public final LinearLayout actionLayout;
    public final LabelSet contact;
    public final LinearLayout container;
    public final TextView label;
    public final ImageButton button;
    public final MainActivity activity;
    public final int mode;

    public ContactReviewClickListener(MainActivity mainActivity, LabelSet labelSet, LinearLayout container, TextView textView, ImageButton imageButton, LinearLayout actionLayout, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.contact = labelSet;
        this.container = container;
        this.label = textView;
        this.button = imageButton;
        this.actionLayout = actionLayout;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                LabelSet labelSet = this.contact;
                LinearLayout linearLayout = this.container;
                TextView textView = this.label;
                ImageButton imageButton = this.button;
                LinearLayout actionLayout = this.actionLayout;
                boolean paused = MainActivity.previewsPaused;
                // The layout is disabled before the work starts. Re-enabling is left to the task,
                // which receives the same layout.
                actionLayout.setEnabled(false);
                // currentSession is read at click time and fixed for the task, so switching
                // session later does not change the session the review uses.
                new Thread(new InvitationReviewTask(mainActivity, labelSet, false, mainActivity.currentSession, actionLayout, linearLayout, textView, imageButton), "dw-admin-contact-review").start();
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                LabelSet labelSet2 = this.contact;
                LinearLayout linearLayout2 = this.container;
                TextView textView2 = this.label;
                ImageButton imageButton2 = this.button;
                LinearLayout actionLayout2 = this.actionLayout;
                boolean paused2 = MainActivity.previewsPaused;
                actionLayout2.setEnabled(false);
                // Same as mode 0 except that the task's flag is true.
                new Thread(new InvitationReviewTask(mainActivity2, labelSet2, true, mainActivity2.currentSession, actionLayout2, linearLayout2, textView2, imageButton2), "dw-admin-contact-review").start();
                break;
        }
    }
}
