/*
 * Handles a dialog click by starting a join-request review on a named worker thread. One
 * constructor sets kind 0 and stores a third button in extra. The other sets kind 1 and stores a
 * conversation there. A click disables two buttons, reads the activity's current remote session
 * and passes everything to a new ChatViewUpdater.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class ReviewJoinClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final NameRecord profile;
    public final ArrayList list;
    public final LinearLayout container;
    public final TextView statusView;
    public final ImageButton firstButton;
    public final ImageButton secondButton;
    /**
     * Holds an ImageButton for kind 0 or a Conversation2 for kind 1; onClick casts it on that
     * basis.
     */
    public final Object extra;

    // Admin review of a join request; the third button is kept in extra.
    public ReviewJoinClickListener(MainActivity activity, NameRecord profile, ArrayList list,
                       LinearLayout container, TextView statusView,
                       ImageButton firstButton, ImageButton secondButton,
                       ImageButton secondButton2) {
        this.kind = 0;
        this.activity = activity;
        this.profile = profile; this.list = list; this.container = container;
        this.statusView = statusView; this.firstButton = firstButton; this.secondButton = secondButton;
        this.extra = secondButton2;
    }

    // Review of a join request for a conversation, kept in extra.
    public ReviewJoinClickListener(MainActivity activity, Conversation2 conversation, NameRecord record,
                       ArrayList ed, LinearLayout container, TextView statusView,
                       ImageButton firstButton, ImageButton secondButton) {
        this.kind = 1;
        this.activity = activity;
        this.profile = record; this.list = ed; this.container = container;
        this.statusView = statusView; this.firstButton = firstButton; this.secondButton = secondButton;
        this.extra = conversation;
    }

    @Override public final void onClick(DialogInterface dialog, int choice) {
        MainActivity a = activity;
        NameRecord rec = profile;
        ArrayList ed = list;
        LinearLayout con = container;
        TextView st = statusView;
        ImageButton f = firstButton;
        ImageButton s2 = secondButton;
        Session remote;
        switch (kind) {
            case 0: {
                ImageButton third = (ImageButton) extra;
                // For kind 0 the second and third buttons are disabled and handed to the worker,
                // and the first stays enabled.
                s2.setEnabled(false); third.setEnabled(false);
                // The session is read when the click happens, not when the listener was built.
                remote = a.remoteSession;
                new Thread(new ChatViewUpdater(
                    a, rec, false, remote, s2, third,
                    ed, con, st, f), "dw-company-admin-review-join")
                    .start();
                return;
            }
            default:
                // For kind 1 the first and second buttons are the ones disabled and handed to the
                // worker.
                f.setEnabled(false); s2.setEnabled(false);
                remote = a.remoteSession;
                new Thread(new ChatViewUpdater(
                    a, rec, false, remote, f, s2,
                    ed, (Conversation2) extra, con, st), "dw-company-review-join")
                    .start();
                return;
        }
    }
}
