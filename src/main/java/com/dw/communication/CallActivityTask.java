/*
 * Runnable for the call screen that does one of four actions chosen by type: leave for the main
 * screen with a session-expired flag, close, request audio focus, or stop live captions.
 */
package com.dw.communication;

import android.content.Intent;

public final class CallActivityTask implements Runnable {
    public final int type;
    public final CallActivity activity;

    public CallActivityTask(CallActivity callActivity, int i) {
        this.type = i;
        this.activity = callActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // captureActive works as a once-only latch, so a second run of this case neither
                // opens MainActivity again nor finishes twice.
                if (!this.activity.captureActive) {
                    this.activity.captureActive = true;
                    this.activity.startActivity(new Intent(this.activity, (Class<?>) MainActivity.class).putExtra("sessionExpired", true).addFlags(603979776));
                    this.activity.finish();
                    return;
                }
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                int i = CallActivity.DEFAULT_STATE;
                this.activity.requestAudioFocus();
                return;
            default:
                // Any type other than 0, 1 or 2 stops captions. The generation is bumped and the
                // caption session, if any, is cancelled. Settings are saved with the last flag
                // false and the caption language falling back to "Auto". Then "onStopped" is sent
                // with the new generation.
                CallActivity callActivity = this.activity;
                callActivity.generation++;
                CallService speechRecognitionController = callActivity.captionSession;
                if (speechRecognitionController != null) {
                    speechRecognitionController.cancelAll();
                }
                this.activity.callStore.saveCaptionSettings(this.activity.getConversationId(), this.activity.callStore.getCaptionLanguage(this.activity.getConversationId(), "Auto"), this.activity.callStore.getTranslationLanguage(this.activity.getConversationId()), false);
                this.activity.sendCaptionEvent(this.activity.generation, "onStopped");
                return;
        }
    }
}
