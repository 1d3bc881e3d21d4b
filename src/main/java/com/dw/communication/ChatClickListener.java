/*
 * Click handler that starts or joins a call for one conversation: mode 0 handles audio and any
 * other mode handles video, while the boolean captured at construction chooses between joining an
 * existing call and starting a new one.
 */
package com.dw.communication;

import android.view.View;

public final class ChatClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public final boolean video;

    public final Conversation2 thread;

    public final int mode;

    /**
     * withMic is stored in the field video; in both modes true means join and false means start.
     */
    public ChatClickListener(MainActivity activity, boolean withMic, Conversation2 targetChannel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.video = withMic;
        this.thread = targetChannel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity this$0 = this.activity;
                boolean withMic = this.video;
                Conversation2 targetChannel = this.thread;
                if (withMic)
                    this$0.joinAudioCall(targetChannel);
                else
                    this$0.startAudioCall(targetChannel);
                break;
            default:
                MainActivity this$01 = this.activity;
                boolean withMic2 = this.video;
                Conversation2 targetChannel2 = this.thread;
                if (withMic2)
                    this$01.joinVideoCall(targetChannel2);
                else
                    this$01.placeCall(targetChannel2.title, "video", targetChannel2.id, false);
                break;
        }
    }
}
