/*
 * Runs one of fifteen MainActivity actions chosen by mode: 0 to 13, plus a default for any other
 * value. Most modes make a single activity call. Mode 1 loads calls with a fallback on the calling
 * thread and posts the result back through a DispatchRunnable with code 18. Mode 10 starts mode 1
 * on a new "dw-call-sync" thread, and does so only while hasNetwork is false. Mode 6 and the
 * default share the same tail: resume a pending call, show join requests once when pending, then
 * update badges. Mode 6 reloads chats first.
 */
package com.dw.communication;

import android.widget.Toast;

public final class MainActivityTask4 implements Runnable {
    /**
     * Values outside 0 to 13 fall through to the default branch.
     */
    public final int mode;
    public final MainActivity activity;

    public MainActivityTask4(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.refreshScreen();
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                // This load is not moved off the current thread here; mode 10 is what runs it on a
                // separate thread.
                androidx.fragment.app.a_2 loadCallsWithFallback = mainActivity.session2.loadCallsWithFallback(mainActivity.activeSession);
                // The loaded result reaches the UI thread only through this DispatchRunnable.
                mainActivity.runOnUiThread(new DispatchRunnable(mainActivity, loadCallsWithFallback, 18));
                return;
            }
            case 2:
                MainActivity.populateSection(this.activity);
                return;
            case 3: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.showScreen(mainActivity.buildSettingsScreen2());
                return;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.selectTab(5);
                return;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.saveComposerDraft();
                return;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.reloadChats();
                mainActivity.resumePendingCall();
                // The flag is cleared before showJoinRequests, so the requests are shown once. If
                // session or contentContainer is still null, the flag stays set for a later pass.
                if (mainActivity.companyJoinPending && mainActivity.session != null && mainActivity.contentContainer != null) {
                    mainActivity.companyJoinPending = false;
                    mainActivity.showJoinRequests();
                }
                mainActivity.updateBadges();
                return;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.reloadChats();
                return;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.acceptPendingInvite();
                return;
            }
            case 9: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.reloadContacts();
                return;
            }
            case 10: {
                MainActivity mainActivity = this.activity;
                // hasNetwork is set to true before the thread starts, so another mode-10 run while
                // it stays true does not start a second sync. A sync also requires both
                // deferredRoute and session.
                if (!mainActivity.hasNetwork && mainActivity.deferredRoute != null && mainActivity.session != null) {
                    mainActivity.hasNetwork = true;
                    new Thread(new MainActivityTask4(mainActivity, 1), "dw-call-sync").start();
                }
                return;
            }
            case 11: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.openNotifications();
                return;
            }
            case 12: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(mainActivity, "Not sent. Tap the alert icon to retry.", 1).show();
                return;
            }
            case 13: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.resetComposer();
                // The composer is reset before switching to tab 3.
                mainActivity.selectTab(3);
                return;
            }
            // Same as mode 6 except that it does not reload chats first.
            default: {
                MainActivity mainActivity = this.activity;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.resumePendingCall();
                if (mainActivity.companyJoinPending && mainActivity.session != null && mainActivity.contentContainer != null) {
                    mainActivity.companyJoinPending = false;
                    mainActivity.showJoinRequests();
                }
                mainActivity.updateBadges();
                return;
            }
        }
    }
}
