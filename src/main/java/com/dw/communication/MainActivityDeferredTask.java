/*
 * Runs one of many deferred actions for MainActivity, chosen by the kind given at construction;
 * run() switches on it, and most branches hand off to a single activity method. Several branches
 * check an activity flag (isRefreshing, isLoading, busy2) and set it before starting their work,
 * so a later run of the same kind returns early while the flag stays set. Some branches chain
 * further work: kind 6 posts staggered tasks on the content container, kind 7 reschedules a
 * PeriodicTask on mainHandler2, and kind 18 sends its results back through runOnUiThread.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.bridge.DialogHelper;
import app.remote.BackendClient;

public final class MainActivityDeferredTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 through 28 have their own cases, and any other value,
     * negative ones included, falls to the default, which does the same as kind 28.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityDeferredTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                boolean activityActive = MainActivity.previewsPaused;
                // Kinds 0 and 1 differ only in the channel string given to ActivityCallbacks,
                // "wechat" or "more", before shareInviteLink is called.
                activity.shareInviteLink(new ActivityCallbacks(activity, "wechat"));
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                boolean activityActive2 = MainActivity.previewsPaused;
                activity.shareInviteLink(new ActivityCallbacks(activity, "more"));
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                boolean activityActive3 = MainActivity.previewsPaused;
                // The toast goes through DialogHelper with a long duration; nothing else changes.
                DialogHelper.showToast(activity, "Could not read that photo.", activity, Toast.LENGTH_LONG);
                return;
            }
            case 3: {
                // composerController is read once, so the null check and close() see the same
                // object; with no controller nothing happens.
                ChatPanel controller = this.activity.composerController;
                if (controller != null) {
                    controller.close();
                }
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                boolean activityActive7 = MainActivity.previewsPaused;
                // Kinds 4 and 23 both show screen 0 with no other step.
                activity.showScreen(0);
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                boolean activityActive8 = MainActivity.previewsPaused;
                // Kinds 5 and 20 both build the second settings screen and open it.
                activity.openScreen(activity.buildSettingsScreen2());
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                // Kind 6 needs a session and the content container, because the follow-up tasks
                // are posted on that view; if either is null, nothing is shown or scheduled.
                if (activity.currentSession == null) {
                    return;
                }
                if (activity.contentContainer == null) {
                    return;
                }
                activity.showScreen(0);
                // After screen 0 is shown, the four follow-ups run in delay order: 250, 360, 420
                // and 460 ms. Each delay counts from this moment, not from the task before it, so
                // the gaps between them are 110, 60 and 40 ms.
                activity.contentContainer.postDelayed(new MainActivityTask4(activity, 7), 250L);
                activity.contentContainer.postDelayed(new MainActivityTask4(activity, 8), 360L);
                activity.contentContainer.postDelayed(new MainActivityTask2(activity, 22), 420L);
                activity.contentContainer.postDelayed(new MainActivityTask4(activity, 9), 460L);
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                if (activity.currentSession == null) {
                    return;
                }
                activity.refreshSession();
                // A PeriodicTask still pending from an earlier run is removed before the field is
                // cleared, so this branch leaves at most one waiting. If mainHandler2 is null, the
                // old task is only forgotten, not removed.
                Handler mainHandler2 = activity.mainHandler2;
                if (mainHandler2 != null) {
                    PeriodicTask contactStore = activity.contactStore;
                    if (contactStore != null) {
                        mainHandler2.removeCallbacks(contactStore);
                    }
                }
                activity.contactStore = null;
                if (activity.mainHandler2 != null) {
                    Session currentSession = activity.currentSession;
                    if (currentSession != null && currentSession.signedIn) {
                        PeriodicTask contactStore = new PeriodicTask(activity, 14);
                        activity.contactStore = contactStore;
                        // 2,700,000 ms is 45 minutes. The task is scheduled only when a handler
                        // exists and the session is signed in; otherwise contactStore stays null.
                        activity.mainHandler2.postDelayed(contactStore, 2700000L);
                    }
                }
                Session currentSession = activity.currentSession;
                if (currentSession != null && currentSession.signedIn) {
                    BackendClient session = activity.session;
                    // The alert service starts when background alerts are on and notifications may
                    // be posted. Below API 33 no runtime grant is needed; from 33 on, the
                    // POST_NOTIFICATIONS check must return 0, the value of PERMISSION_GRANTED.
                    if (session.isBackgroundAlertsEnabled()
                        && (Build.VERSION.SDK_INT < 33
                            || activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0)) {
                        MessagePollingService.startAlertService(activity);
                    }
                }
                // This runs whether or not the user is signed in, as long as a session existed at
                // the top of this branch.
                activity.ensureNearbyAccess(false, null);
                return;
            }
            case 8: {
                MainActivity activity = this.activity;
                if (activity.currentSession != null) {
                    activity.reloadChats();
                }
                return;
            }
            case 9: {
                MainActivity activity = this.activity;
                Session currentSession = activity.currentSession;
                // isRefreshing keeps a second sync from starting while one is marked running; this
                // branch sets it but never clears it. The sync is also skipped without a signed-in
                // session or when session.isSupabase() is false.
                if (activity.isRefreshing
                    || currentSession == null
                    || !currentSession.signedIn
                    || !activity.session.isSupabase()) {
                    return;
                }
                activity.isRefreshing = true;
                // The current session is read again and handed to the worker, which runs on a new
                // thread named dw-broadcast-sync.
                Session currentSession2 = activity.currentSession;
                Thread worker = new Thread(
                    new MainActivityTask5(activity, currentSession2, 5),
                    "dw-broadcast-sync"
                );
                worker.start();
                return;
            }
            case 10: {
                MainActivity activity = this.activity;
                Session currentSession = activity.currentSession;
                // Kind 10 offers a nickname only to a signed-in session whose nickname is empty.
                // While isLoading is set, a second run opens no second dialog.
                if (activity.isLoading) {
                    return;
                }
                if (currentSession == null) {
                    return;
                }
                if (!currentSession.signedIn || !currentSession.nickname.isEmpty()) {
                    return;
                }
                activity.isLoading = true;
                TextView field = activity.createTextInput("Unique nickname");
                field.setSingleLine(true);
                // Suggest a nickname from the part of the user id before '@'.
                String userId = activity.currentSession.email;
                String base = userId == null ? "" : userId.trim().toLowerCase(Locale.ROOT);
                int at = base.indexOf('@');
                if (at >= 0) {
                    base = base.substring(0, at);
                }
                // Characters outside a-z, 0-9 and underscore become underscores, runs of
                // underscores collapse to one, and leading or trailing underscores are dropped.
                // For example, "X.Y-z" is lower-cased to "x.y-z" and becomes "x_y_z".
                String suggested = base.replaceAll("[^a-z0-9_]", "_").replaceAll("_+", "_").replaceAll("^_+|_+$", "");
                // An empty result, or one starting with a non-letter, gets the dw_ prefix. So
                // "9ab" becomes "dw_9ab", and an empty one becomes "dw_", which is already 3 long.
                if (suggested.isEmpty() || !Character.isLetter(suggested.charAt(0))) {
                    suggested = "dw_" + suggested;
                }
                // Pads to the minimum of 3 characters: "a" becomes "a_user" cut to "a_u". Only
                // one- or two-letter results reach this, since prefixed ones are at least 3 long.
                if (suggested.length() < 3) {
                    suggested = (suggested + "_user").substring(0, 3);
                }
                // Caps the suggestion at 24 characters, after the prefix and padding have been
                // applied.
                if (suggested.length() > 24) {
                    suggested = suggested.substring(0, 24);
                }
                field.setText(suggested);
                field.setSelectAllOnFocus(true);
                LinearLayout root = activity.createColumnLayout();
                root.setPadding(activity.dpToPx(18), activity.dpToPx(6), activity.dpToPx(18), 0);
                root.addView(activity.createDescription(
                    activity.localize("People can find you by email or this nickname."),
                    13,
                    activity.mutedColor,
                    0
                ));
                LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    activity.dpToPx(50)
                );
                fieldParams.topMargin = activity.dpToPx(10);
                root.addView(field, fieldParams);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Both buttons get null listeners here. The dialog and the field are handed to a
                // DialogShowListener8, which is attached before show() so it is in place when the
                // dialog appears.
                Dialog dialog = DialogHelper.buildDialog(
                    activity,
                    "Create your nickname",
                    builder,
                    root
                )
                    .setPositiveButton(activity.localize("Save"), null)
                    .setNegativeButton(activity.localize("Later"), null)
                    .create();
                dialog.setOnShowListener(new DialogShowListener8(activity, dialog, field, 0));
                dialog.show();
                return;
            }
            case 11: {
                MainActivity activity = this.activity;
                Session currentSession = activity.currentSession;
                // busy2 prevents overlapping checks. The check also runs only for a signed-in
                // session where isSupabase() is true and callController2 is present.
                if (activity.busy2
                    || currentSession == null
                    || !currentSession.signedIn
                    || !activity.session.isSupabase()
                    || activity.callController2 == null) {
                    return;
                }
                // The email is trimmed and lower-cased with Locale.US, so case and surrounding
                // spaces do not count as a change. An empty result, or one equal to rawLanguages,
                // returns before busy2 is set.
                String current = currentSession.email == null
                    ? ""
                    : currentSession.email.trim().toLowerCase(Locale.US);
                if (current.isEmpty() || current.equals(activity.rawLanguages)) {
                    return;
                }
                activity.busy2 = true;
                Session currentSession2 = activity.currentSession;
                // The normalized email and the current session go to a RemoteActionTask of kind 2
                // on a thread named eagle-client-version. Nothing in this branch clears busy2.
                Thread checker = new Thread(
                    new RemoteActionTask(activity, currentSession2, current, 2),
                    "eagle-client-version"
                );
                checker.start();
                return;
            }
            case 12: {
                MainActivity activity = this.activity;
                Session currentSession = activity.currentSession;
                if (currentSession == null) {
                    return;
                }
                if (!currentSession.signedIn) {
                    return;
                }
                // The photo prompt needs a signed-in user with no avatar URL, no existing local
                // avatar file and a non-blank nickname. A local path that is set but points to a
                // missing file still counts as no avatar.
                String avatarUrl = currentSession.avatarUrl;
                if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
                    return;
                }
                String avatarPath = currentSession.avatarLocalPath;
                if (avatarPath != null
                    && !avatarPath.trim().isEmpty()
                    && new File(currentSession.avatarLocalPath).isFile()) {
                    return;
                }
                String nickname = currentSession.nickname;
                if (nickname == null || nickname.trim().isEmpty()) {
                    return;
                }
                BackendClient prefs = activity.session;
                String userId = currentSession.email;
                // The prompted flag is kept per account, under a key built from the normalized
                // email, so each account is asked at most once.
                if (((SharedPreferences) prefs.preferences).getBoolean("avatar_prompted_v1_" + AccountStore.normalizeKey(userId), false)) {
                    return;
                }
                // The flag is written before the dialog shows, so choosing Not now or dismissing
                // the dialog still counts as prompted; apply() writes it in the background.
                BackendClient session = activity.session;
                String normalizedKey = currentSession.email;
                ((SharedPreferences) session.preferences).edit()
                    .putBoolean("avatar_prompted_v1_" + AccountStore.normalizeKey(normalizedKey), true)
                    .apply();
                // Only the Choose photo button has a listener, a MainDialogClickListener of kind
                // 7; Not now just closes the dialog.
                new AlertDialog.Builder(activity)
                    .setTitle(activity.localize("Add your photo"))
                    .setMessage(activity.localize("Eagle will crop and resize it for your avatar."))
                    .setPositiveButton(
                        activity.localize("Choose photo"),
                        new MainDialogClickListener(activity, 7)
                    )
                    .setNegativeButton(activity.localize("Not now"), null)
                    .show();
                return;
            }
            case 13: {
                MainActivity activity = this.activity;
                boolean activityActive9 = MainActivity.previewsPaused;
                // Kinds 13, 15, 16, 17 and 25 all show screen 3 and do nothing else.
                activity.showScreen(3);
                return;
            }
            case 14: {
                MainActivity activity = this.activity;
                boolean activityActive10 = MainActivity.previewsPaused;
                activity.showTranslationVoices();
                return;
            }
            case 15: {
                MainActivity activity = this.activity;
                boolean activityActive11 = MainActivity.previewsPaused;
                activity.showScreen(3);
                return;
            }
            case 16: {
                MainActivity activity = this.activity;
                boolean activityActive12 = MainActivity.previewsPaused;
                activity.showScreen(3);
                return;
            }
            case 17: {
                MainActivity activity = this.activity;
                boolean activityActive13 = MainActivity.previewsPaused;
                activity.showScreen(3);
                return;
            }
            case 18: {
                MainActivity activity = this.activity;
                boolean activityActive14 = MainActivity.previewsPaused;
                // Kind 18 calls fetchModelListings and isResourceInstalled directly and reports
                // every outcome through runOnUiThread, so its dialog and error work happen on the
                // main thread whichever thread runs this task.
                ArrayList<PeerModelInfo> listings = new ArrayList<>();
                String serverError = "";
                // A failed fetch reports the exception text, or a default when the text is null,
                // and opens no dialog.
                try {
                    listings.addAll(ChatUtils.fetchModelListings(activity));
                } catch (Exception error) {
                    if (error.getMessage() == null) {
                        serverError = "Internet peer search is unavailable.";
                    } else {
                        serverError = error.getMessage();
                    }
                    activity.runOnUiThread(new MainActivityAction(activity, serverError, 1));
                    return;
                }
                try {
                    ArrayList<PeerModelInfo> missing = new ArrayList<>();
                    // A listing counts as missing when api is set and isResourceInstalled returns
                    // false for it. With api null nothing is added, and the dialog task still gets
                    // an empty list.
                    for (PeerModelInfo listing : listings) {
                        AppStore voiceEngine = activity.api;
                        if (voiceEngine != null && !ChatUtils.isResourceInstalled(
                            activity.chatController,
                            activity.chatCache,
                            voiceEngine.voiceModels,
                            listing
                        )) {
                            missing.add(listing);
                        }
                    }
                    // Only listings that are not yet installed reach the PeerPackDialogTask of
                    // kind 1, which runs on the UI thread.
                    activity.runOnUiThread(new PeerPackDialogTask(activity, missing, 1));
                } catch (Exception error) {
                    // A failure while filtering sends serverError, still at its initial value
                    // here, to the same kind-1 action used for fetch errors.
                    activity.runOnUiThread(new MainActivityAction(activity, serverError, 1));
                }
                return;
            }
            case 19: {
                MainActivity activity = this.activity;
                boolean activityActive15 = MainActivity.previewsPaused;
                activity.showNearbyDirect();
                return;
            }
            case 20: {
                MainActivity activity = this.activity;
                boolean activityActive16 = MainActivity.previewsPaused;
                activity.openScreen(activity.buildSettingsScreen2());
                return;
            }
            case 21: {
                MainActivity activity = this.activity;
                boolean activityActive17 = MainActivity.previewsPaused;
                Toast.makeText(activity, "The selected file is empty or too large.", Toast.LENGTH_LONG).show();
                return;
            }
            case 22: {
                MainActivity activity = this.activity;
                boolean activityActive18 = MainActivity.previewsPaused;
                activity.showVoiceDialog();
                return;
            }
            case 23: {
                MainActivity activity = this.activity;
                boolean activityActive19 = MainActivity.previewsPaused;
                activity.showScreen(0);
                return;
            }
            case 24: {
                MainActivity activity = this.activity;
                boolean activityActive20 = MainActivity.previewsPaused;
                activity.showPrompt();
                return;
            }
            case 25: {
                MainActivity activity = this.activity;
                boolean activityActive21 = MainActivity.previewsPaused;
                activity.showScreen(3);
                return;
            }
            case 26: {
                MainActivity activity = this.activity;
                boolean activityActive22 = MainActivity.previewsPaused;
                activity.routeAfterLaunch();
                return;
            }
            case 27: {
                MainActivity activity = this.activity;
                boolean activityActive23 = MainActivity.previewsPaused;
                // Kind 27 applies the system bar style with true first, then routes exactly as
                // kind 26 does.
                UiStyles.applySystemBarsStyle(activity, true);
                activity.routeAfterLaunch();
                return;
            }
            case 28: {
                MainActivity activity = this.activity;
                // Kind 28 and the default clear activeChatId before the home screen is built, so
                // it is built with no active chat id.
                activity.activeChatId = null;
                activity.openScreen(activity.buildHomeScreen());
                return;
            }
            default: {
                MainActivity activity = this.activity;
                activity.activeChatId = null;
                activity.openScreen(activity.buildHomeScreen());
            }
        }
    }
}
