/*
 * Starts a Sanskrit recitation: stops any speech in progress, stores the new request as pending
 * and announces "preparing", then chooses between a natural-voice path and the platform
 * text-to-speech. The audio session is created lazily and reused, and the Sanskrit voice download
 * is requested on each run. A voice toast appears only while speechStopped is false, and showing
 * it sets the flag, so it is shown once until the flag is cleared.
 */
package com.dw.communication;

import android.speech.tts.TextToSpeech;
import android.widget.Toast;

public final class SanskritSpeakRunnable implements Runnable {

    public final MiniAppActivity activity;
    public final String text;
    public final String lang;
    public final String voice;
    public final float rate;
    public final float pitch;

    public SanskritSpeakRunnable(MiniAppActivity miniAppActivity, String str, String str2, String str3, String str4, float rate, float pitch) {
        this.activity = miniAppActivity;
        this.text = str;
        this.lang = str2;
        this.voice = str3;
        this.rate = rate;
        this.pitch = pitch;
    }

    @Override
    public final void run() {
        MiniAppActivity miniAppActivity = this.activity;
        // The old timeout and pending request are cleared before the new request is stored.
        miniAppActivity.cancelSpeechTimeout();
        miniAppActivity.pendingSpeech = null;
        TextToSpeech tts = miniAppActivity.tts;
        if (tts != null) {
            // Failures of stop are ignored so they cannot block the new request.
            try {
                tts.stop();
            } catch (Throwable ignored) {
            }
        }
        ScriptureSpec settings = new ScriptureSpec(this.text, this.lang, this.voice, this.rate, this.pitch);
        miniAppActivity.pendingSpeech = settings;
        miniAppActivity.sendSpeechEvent(this.text, "preparing", "");

        if (miniAppActivity.audioSession == null) {
            // A destroyed activity gets no session and goes straight to initTextToSpeech.
            if (!miniAppActivity.destroyed) {
                miniAppActivity.audioSession = new AppStore(miniAppActivity, false);
            }
        }

        AppStore audioSession = miniAppActivity.audioSession;
        if (audioSession != null) {
            audioSession.clearCaches("Sanskrit");
            int downloadState = NeuralVoiceDownloadService.downloadIfPossible(miniAppActivity, "Sanskrit");
            if (!miniAppActivity.speechStopped) {
                // State 1 shows no toast; 2, 3 and 4 each have their own text and any other value
                // the generic failure text. A length of 1 is Toast.LENGTH_LONG.
                if (downloadState != 1) {
                    miniAppActivity.speechStopped = true;
                    String string = downloadState == 2 ? "Natural Sanskrit voice is downloading in the background. This recitation continues with an offline fallback." : downloadState == 3 ? "Natural voice is 139 MB. Connect to Wi-Fi, or allow mobile data under Me > Translation Voice." : downloadState == 4 ? "This phone will use its best offline voice for Sanskrit." : "Natural voice could not start downloading. This recitation will use the offline fallback.";
                    Toast.makeText(miniAppActivity, string, 1).show();
                }
            }
            // Path code 2 hands the text to BackgroundTask3 on the UI thread and skips
            // initTextToSpeech.
            if (audioSession.speechPathCode("Sanskrit") == 2) {
                MiniAppRunnable2 runnable = new MiniAppRunnable2(miniAppActivity, 1);
                BackgroundTask3 task = new BackgroundTask3(miniAppActivity, runnable, this.text, this.lang, "Sanskrit", 3);
                miniAppActivity.runOnUiThread(task);
                return;
            }
        }
        miniAppActivity.initTextToSpeech();
    }
}
