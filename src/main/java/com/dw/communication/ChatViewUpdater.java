/*
 * Runs a join-request review for one NameRecord and then hands the result to the UI thread. run()
 * calls session2.reviewJoinRequest with the record, the flag and the session on the thread that
 * executes it. It then posts a JoinRequestTask through runOnUiThread, carrying the returned
 * CallTask and the captured buttons, list, layout and text view. The two constructors are told
 * apart only by argument order, and each fixes the mode that run() uses to cast contentHolder and
 * to pick the JoinRequestTask overload.
 */
package com.dw.communication;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.async.CallTask;

import java.util.ArrayList;

public final class ChatViewUpdater implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final NameRecord chat;
    public final boolean flag;
    public final Session chatState;
    public final ImageButton micButton;
    public final ImageButton cameraButton;
    public final ArrayList buttons;
    public final LinearLayout layout;
    public final TextView textView;
    /**
     * Typed as Object because it holds a Conversation2 in mode 0 and an ImageButton in mode 1.
     * run() casts according to mode, so the mode and the stored type always match when set by
     * these constructors.
     */
    public final Object contentHolder;

    /**
     * The trailing ImageButton selects mode 1.
     */
    public ChatViewUpdater(MainActivity mainActivity, NameRecord nameRecord, boolean flag, Session session, ImageButton imageButton, ImageButton imageButton2, ArrayList arrayList, LinearLayout linearLayout, TextView textView, ImageButton imageButton3) {
        this.mode = 1;
        this.activity = mainActivity;
        this.chat = nameRecord;
        this.flag = flag;
        this.chatState = session;
        this.micButton = imageButton;
        this.cameraButton = imageButton2;
        this.buttons = arrayList;
        this.layout = linearLayout;
        this.textView = textView;
        this.contentHolder = imageButton3;
    }

    /**
     * Taking a Conversation2 selects mode 0; the layout and text view follow it here.
     */
    public ChatViewUpdater(MainActivity mainActivity, NameRecord nameRecord, boolean flag, Session session, ImageButton imageButton, ImageButton imageButton2, ArrayList arrayList, Conversation2 conversation2, LinearLayout linearLayout, TextView textView) {
        this.mode = 0;
        this.activity = mainActivity;
        this.chat = nameRecord;
        this.flag = flag;
        this.chatState = session;
        this.micButton = imageButton;
        this.cameraButton = imageButton2;
        this.buttons = arrayList;
        this.contentHolder = conversation2;
        this.layout = linearLayout;
        this.textView = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                Conversation2 conversation2 = (Conversation2) this.contentHolder;
                MainActivity mainActivity = this.activity;
                NameRecord nameRecord = this.chat;
                boolean flag = this.flag;
                Session session = this.chatState;
                // The review runs on the current thread before anything is posted, so the UI task
                // only receives an already-returned CallTask.
                CallTask reviewJoinRequest = mainActivity.session2.reviewJoinRequest(nameRecord, flag, session);
                // Passing the flag and conversation2 after nameRecord selects the Conversation2
                // overload of JoinRequestTask.
                mainActivity.runOnUiThread(new JoinRequestTask(mainActivity, session, reviewJoinRequest, this.micButton, this.cameraButton, this.buttons, nameRecord, flag, conversation2, this.layout, this.textView));
                return;
            }
            default: {
                ImageButton imageButton = (ImageButton) this.contentHolder;
                MainActivity mainActivity = this.activity;
                NameRecord nameRecord = this.chat;
                boolean flag = this.flag;
                Session session = this.chatState;
                CallTask reviewJoinRequest = mainActivity.session2.reviewJoinRequest(nameRecord, flag, session);
                // This overload takes the layout and text view before the ImageButton, with the
                // flag last.
                mainActivity.runOnUiThread(new JoinRequestTask(mainActivity, session, reviewJoinRequest, this.micButton, this.cameraButton, this.buttons, nameRecord, this.layout, this.textView, imageButton, flag));
                return;
            }
        }
    }
}
