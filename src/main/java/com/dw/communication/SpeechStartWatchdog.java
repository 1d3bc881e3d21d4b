/*
 * Checks whether a speech request has started. It does nothing if the activity's pendingSpeech is
 * gone, has a different resourceKey, or is enabled. Otherwise action 0 logs and calls failSpeech,
 * while any other action clears pendingSpeech itself and sends an error speech event with the
 * pending key.
 */
package com.dw.communication;

import android.util.Log;

public final class SpeechStartWatchdog implements Runnable {
    public final MiniAppActivity activity;
    public final ScriptureSpec session;
    public final int action;

    public SpeechStartWatchdog(MiniAppActivity activity, ScriptureSpec session, int action) {
        this.action = action;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void run() {
        if (action == 0) {
            MiniAppActivity activity = this.activity;
            ScriptureSpec session = this.session;

            // Report a failure if the same speech request has still not started
            ScriptureSpec pending = activity.pendingSpeech;
            if (pending == null || !pending.resourceKey.equals(session.resourceKey) || pending.enabled) {
                return;
            }
            Log.w("EagleMiniSpeech", "Offline Hindi voice did not start in time");
            activity.failSpeech("The offline Hindi voice did not start.");
        } else {
            MiniAppActivity activity = this.activity;
            ScriptureSpec session = this.session;

            ScriptureSpec pending = activity.pendingSpeech;
            if (pending == null || !pending.resourceKey.equals(session.resourceKey) || pending.enabled) {
                return;
            }
            // Cleared before the event is sent, so a repeated check for the same request stops at
            // the null test.
            activity.pendingSpeech = null;
            activity.sendSpeechEvent(pending.key, "error", "The offline phonetic voice did not start.");
        }
    }
}
