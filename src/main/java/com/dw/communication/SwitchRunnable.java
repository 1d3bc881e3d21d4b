/*
 * Turns a Switch on from code while flags[0] is true, and flags[0] is false again as soon as
 * setChecked returns. Mode 0 then asks the activity to refresh its switch state. Other modes, when
 * a chatAdapter exists, unpause the translation engine, remove that model's entry from pauseTimes
 * and enqueue the model again.
 */
package com.dw.communication;

import android.widget.Switch;

import java.util.HashMap;

public final class SwitchRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * Only index 0 is used; the array is shared by reference with whoever created it.
     */
    public final boolean[] flag;
    public final Switch toggle;

    public SwitchRunnable(MainActivity mainActivity, boolean[] flag, Switch toggle, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.flag = flag;
        this.toggle = toggle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        boolean[] flags = this.flag;
        Switch switchView = this.toggle;
        switch (mode) {
            case 0: {
                boolean paused = MainActivity.previewsPaused;
                flags[0] = true;
                switchView.setChecked(true);
                flags[0] = false;
                mainActivity.refreshSwitchState();
                return;
            }
            default: {
                boolean paused = MainActivity.previewsPaused;
                flags[0] = true;
                switchView.setChecked(true);
                flags[0] = false;
                ModelSpec modelSpec = mainActivity.chatAdapter;
                // When chatAdapter is null, only the switch changes.
                if (modelSpec != null) {
                    TranslationEngine translationEngine = mainActivity.translationManager;
                    translationEngine.paused = false;
                    CallbackTask callbackTask = translationEngine.pauseTimes;
                    String key = modelSpec.id;
                    // The map inside pauseTimes is changed only while holding the CallbackTask's
                    // lock, so other code touching that map must lock the same object.
                    synchronized (callbackTask) {
                        ((HashMap) callbackTask.value).remove(key);
                    }
                    // The model is enqueued only after paused is cleared and its pause entry
                    // removed.
                    translationEngine.enqueueModel(modelSpec);
                }
                return;
            }
        }
    }
}
