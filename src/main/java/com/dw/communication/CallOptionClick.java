/*
 * Reacts to a tap on a call choice in an alert dialog by dismissing that dialog and asking the
 * activity to start a voice or video call for the held conversation, with the choice fixed by the
 * mode given at construction.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class CallOptionClick implements View.OnClickListener {
        public final MainActivity activity;
        public final AlertDialog dialog;
        public final Conversation2 target;
/**
 * Picks the call type in onClick: 0 and 2 start a voice call, while 1 and every other value start
 * a video call.
 */
public final int mode;

        /**
         * All four references are stored as given, and onClick dereferences the dialog, activity
         * and conversation, so none of them may be null.
         */
        public CallOptionClick(MainActivity a, AlertDialog dialog, Conversation2 conv, int mode) {
            this.mode = mode;
            this.activity = a;
            this.dialog = dialog;
            this.target = conv;
        }

        @Override
        public final void onClick(View v) {
    switch(mode) {
        case 0: {
            final MainActivity a = activity;
            final Dialog dialog = this.dialog;
            final Conversation2 conv = target;
            boolean unUsed = MainActivity.previewsPaused;
            // The chooser is dismissed before startCall runs; the conversation id and title are
            // passed through, and the final argument is false in every branch.
            dialog.dismiss();
            a.startCall(conv.id, "voice", conv.title, false);
            return;
        }
        case 1: {
            final MainActivity a = activity;
            final Dialog dialog = this.dialog;
            final Conversation2 conv = target;
            boolean unUsed = MainActivity.previewsPaused;
            dialog.dismiss();
            a.startCall(conv.id, "video", conv.title, false);
            return;
        }
        case 2: {
            final MainActivity a = activity;
            final Dialog dialog = this.dialog;
            final Conversation2 conv = target;
            boolean unUsed = MainActivity.previewsPaused;
            dialog.dismiss();
            a.startCall(conv.id, "voice", conv.title, false);
            return;
        }
        default: {
            final MainActivity a = activity;
            final Dialog dialog = this.dialog;
            final Conversation2 conv = target;
            boolean unUsed = MainActivity.previewsPaused;
            dialog.dismiss();
            a.startCall(conv.id, "video", conv.title, false);
            return;
            }
        }
	  }
	}
