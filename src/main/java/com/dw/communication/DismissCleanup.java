/*
 * Releases the main activity's references to a closed dialog, with mode choosing which dialog's
 * state to drop. Each case nulls the view fields and clears the lookup maps that dialog filled,
 * and detaches download listeners where they were set. Modes 0 and 1 may go on to rebuild a
 * screen, but only while the activity is neither finishing nor destroyed and screenState is 3.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.os.Handler;

public final class DismissCleanup implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int mode;

    public DismissCleanup(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Views and maps are dropped before any screen is rebuilt, so nothing rebuilt
                // below finds rows, answers or contacts left over from the closed dialog.
                mainActivity.dialog2 = null;
                mainActivity.composerBar = null;
                mainActivity.alertSwitch = null;
                mainActivity.statusText = null;
                mainActivity.prepareButton = null;
                mainActivity.iconView = null;
                mainActivity.contentLayout = null;
                mainActivity.statusView = null;
                mainActivity.actionButton3 = null;
                mainActivity.hintView = null;
                mainActivity.chatRowsById.clear();
                mainActivity.pendingAnswers.clear();
                mainActivity.contactsById.clear();
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    if (mainActivity.screenState == 3) {
                        mainActivity.setScreenState(3);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // Detaches the voice-pack download listeners so they stop calling into the
                // closed dialog.
                mainActivity2.api.worldModels.setListener(null);
                mainActivity2.api.voiceModels.setListener(null);
                mainActivity2.activeDialog2 = null;
                mainActivity2.messageListLayout = null;
                mainActivity2.mobileDataSwitch = null;
                mainActivity2.cachedGroups.clear();
                mainActivity2.cachedContacts.clear();
                mainActivity2.contactsByKey.clear();
                Handler handler = mainActivity2.mainHandler2;
                // The pending task is taken off the handler before the field is cleared; otherwise
                // it could still run after the dialog has closed.
                if (handler != null && mainActivity2.pendingTask != null) {
                    handler.removeCallbacks(mainActivity2.pendingTask);
                }
                mainActivity2.pendingTask = null;
                // The translation screen is shown only while the activity is alive, is on state 3
                // and has a pending action waiting.
                if ((!mainActivity2.isFinishing() && !mainActivity2.isDestroyed()) && mainActivity2.screenState == 3 && mainActivity2.pendingAction != null) {
                    mainActivity2.showScreen(mainActivity2.buildTranslationScreen());
                    return;
                }
                return;
            case 2:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.api.worldModels.setListener(null);
                mainActivity3.api.voiceModels.setListener(null);
                // Mode 2 also clears the clone store's listener but leaves its download running;
                // mode 3 below pauses it.
                mainActivity3.api.cloneStore.listener = null;
                mainActivity3.voiceDialog = null;
                return;
            case 3:
                MainActivity mainActivity4 = this.activity;
                VoiceModelManager2 voiceModelManager2 = mainActivity4.api.cloneStore;
                voiceModelManager2.listener = null;
                voiceModelManager2.pauseDownload();
                AudioFocusHelper audioFocusHelper = mainActivity4.database;
                if (audioFocusHelper != null) {
                    // The helper is closed before its reference is dropped, and the null check
                    // makes a second dismiss harmless.
                    audioFocusHelper.close();
                    mainActivity4.database = null;
                }
                mainActivity4.voiceDialog = null;
                return;
            case 4:
                this.activity.activeDialog3 = null;
                return;
            default:
                MainActivity mainActivity5 = this.activity;
                // Every mode not listed above, not only 5, lands here and drops the image bytes
                // and the image view.
                mainActivity5.imageBytes = null;
                mainActivity5.statusImageView = null;
                return;
        }
    }
}
