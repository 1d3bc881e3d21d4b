/*
 * Handles TextToSpeech initialization for two owners. Mode 0 updates an AppStore: it records
 * readiness from the status, posts any pending work to the main handler and attaches a progress
 * listener, marking TTS not ready if that throws. Any other mode serves MiniAppActivity: on
 * success it attaches a progress listener and speaks Hindi at once; otherwise it reports that no
 * offline Hindi voice is installed.
 */
package com.dw.communication;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int mode;
    public final Object target;

    public TtsInitListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int i) {
        switch (this.mode) {
            case 0:
                AppStore appStore = (AppStore) this.target;
                appStore.fallbackMode = true;
                // Status 0 is TextToSpeech.SUCCESS; any other value leaves ttsReady false.
                appStore.ttsReady = i == 0;
                Runnable runnable = appStore.pendingRunnable;
                if (runnable != null) {
                    // The pending runnable is posted whatever the status, after ttsReady has been
                    // set.
                    appStore.mainHandler.post(runnable);
                }
                TextToSpeech textToSpeech = appStore.tts;
                if (textToSpeech != null) {
                    try {
                        textToSpeech.setOnUtteranceProgressListener(new TtsProgressListener(appStore, 0));
                    } catch (Throwable th) {
                        appStore.ttsReady = false;
                        appStore.reportDeviceError("", "listener", th);
                    }
                }
                break;
            default:
                MiniAppActivity miniAppActivity = (MiniAppActivity) this.target;
                miniAppActivity.hindiVoiceInitFailed = true;
                boolean z = i == 0;
                miniAppActivity.offlineHindiReady = z;
                if (!z || miniAppActivity.tts == null) {
                    miniAppActivity.failSpeech("No offline Hindi voice is installed.");
                } else {
                    miniAppActivity.tts.setOnUtteranceProgressListener(new TtsProgressListener(miniAppActivity, 1));
                    miniAppActivity.speakHindi();
                }
                break;
        }
    }
}
