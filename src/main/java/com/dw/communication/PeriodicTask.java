/*
 * Runs many small MainActivity jobs, one per action number given at construction. Most actions
 * make a single UI call. Actions 0, 1, 13 and the default case repost this same instance on a
 * MainActivity handler, so each forms a loop. Each loop stops as soon as its condition fails, and
 * a new task must be posted to start it again.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class PeriodicTask implements Runnable {

    public final MainActivity activity;
    public final int action;

    public PeriodicTask(MainActivity activity, int id) {
        this.action = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The retry loop continues only while MainActivity.previewsPaused is true. When it
                // is false, the task returns without reposting, which ends the loop.
                if (!MainActivity.previewsPaused) {
                    return;
                }
                MainActivity mainActivity = this.activity;
                Session session = mainActivity.currentSession;
                if (session != null) {
                    long retryNow = System.currentTimeMillis();
                    // Groups and messages are iterated over copies, so retryMessage may change the
                    // live lists without breaking the loop. Every message is checked against one
                    // shared timestamp.
                    for (Conversation2 group :
                            new ArrayList<>(mainActivity.groups)) {
                        for (ChatMessage message :
                                new ArrayList<>(group.messages)) {
                            if (ChatUtils.isRetryDue(message, retryNow)) {
                                mainActivity.retryMessage(group, message, false);
                            }
                        }
                    }
                }
                // The task reposts every 15 seconds even when there is no session, so retries
                // resume once a session appears.
                this.activity.mainHandler2.postDelayed(this, 15000);
                return;
            case 1:
                // Polls every 20 seconds, but only while previewsPaused is true and the activity
                // is neither finishing nor destroyed; otherwise the chain stops.
                if (MainActivity.previewsPaused && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                    this.activity.pollUpdates();
                    this.activity.pollHandler.postDelayed(this, 20000);
                }
                return;
            // Actions 2 to 5 all open section 3, and actions 9 to 11 all show the settings screen.
            case 2:
                this.activity.openSection(3);
                return;
            case 3:
                this.activity.openSection(3);
                return;
            case 4:
                this.activity.openSection(3);
                return;
            case 5:
                this.activity.openSection(3);
                return;
            case 6:
                // If no composer is open, nothing is closed.
                ChatPanel composerController = this.activity.composerController;
                if (composerController != null) {
                    composerController.close();
                    return;
                }
                return;
            case 7:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.showVoiceDialog();
                return;
            case 13:
                MainActivity mainActivity4 = this.activity;
                // Refreshes drafts every 700 ms while both the dialog and the message list exist.
                // Once either is null, the loop ends and pendingTask is cleared.
                if (mainActivity4.activeDialog2 == null
                        || mainActivity4.messageListLayout == null) {
                    mainActivity4.pendingTask = null;
                    return;
                }
                mainActivity4.refreshDrafts();
                mainActivity4.mainHandler2.postDelayed(this, 700);
                return;
            case 8:
                MainActivity mainActivity5 = this.activity;
                mainActivity5.showTranslationVoices();
                return;
            case 9:
                MainActivity mainActivity7 = this.activity;
                mainActivity7.showScreen(mainActivity7.buildSettingsScreen2());
                return;
            case 10:
                MainActivity mainActivity8 = this.activity;
                mainActivity8.showScreen(mainActivity8.buildSettingsScreen2());
                return;
            case 11:
                MainActivity mainActivity9 = this.activity;
                mainActivity9.showScreen(mainActivity9.buildSettingsScreen2());
                return;
            case 12:
                MainActivity mainActivity10 = this.activity;
                mainActivity10.shareCurrentAccount();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Session current = mainActivity2.currentSession;
                // Refreshes the session every 2,700,000 ms (2,700 s, or 45 minutes) while signed
                // in. A missing or signed-out session ends the loop.
                if (current != null && current.signedIn) {
                    mainActivity2.refreshSession();
                    mainActivity2.mainHandler2.postDelayed(this, 2700000);
                    return;
                }
                return;
        }
    }
}
