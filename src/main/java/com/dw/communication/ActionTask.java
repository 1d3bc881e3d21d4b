/*
 * Runs one of six callbacks selected by kind, casting the untyped owner, arg and flag fields to
 * whatever that branch expects. The branches forward a result string to a listener, report a
 * language pack download in settings, and turn per-chat automatic replies off or ask consent to
 * turn them on. They also reshow screen 7, finish or pause a premium translation download, and
 * configure the messaging notification delegate. The caller must pair each kind with owner and arg
 * objects of the matching types, or the casts fail.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import android.widget.Toast;

import app.bridge.DialogHelper;
import app.bridge.MultiHandler;
import app.webview.NotificationDelegateCallback;

public final class ActionTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;
    public final boolean flag;

    public ActionTask(Object obj, Object obj2, boolean z, int i) {
        this.kind = i;
        this.owner = obj;
        this.arg = obj2;
        this.flag = z;
    }

    /**
     * Sets the same fields as the other constructor, with the flag and arg parameters in swapped
     * order.
     */
    public ActionTask(Object obj, boolean z, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.flag = z;
        this.arg = obj2;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object obj = this.owner;
        Object obj2 = this.arg;
        boolean z = this.flag;
        switch (kind) {
            case 0:
                ((ResultListener) obj).onResult((String) obj2, z);
                return;
            case 1: {
                MultiHandler multiHandler = (MultiHandler) obj;
                String str = (String) obj2;
                JatayuSettingsActivity settingsActivity = (JatayuSettingsActivity) multiHandler.target;
                // When no message is given, the flag chooses between the success and failure text.
                if (str == null) {
                    if (z) {
                        str = "Ready on this phone.";
                    } else {
                        str = "Download did not finish.";
                    }
                }
                Toast.makeText(settingsActivity, str, 1).show();
                int i = JatayuSettingsActivity.DEFAULT_VALUE;
                settingsActivity.renderPacks();
                settingsActivity.updateUsage();
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) obj;
                Conversation2 conversation2 = (Conversation2) obj2;
                boolean paused = MainActivity.previewsPaused;
                // A null conversation makes this branch do nothing.
                if (conversation2 != null) {
                    // A true flag means replies are currently on, and they are switched off at
                    // once. Turning them on goes through a consent dialog whose positive button
                    // uses DialogActionListener kind 3.
                    if (z) {
                        JsonUtils.setAutoReplyEnabled(mainActivity, conversation2.id, false);
                        DialogHelper.showMessage(mainActivity, "Jatayu AI automatic replies are off in this chat.", mainActivity, 0);
                        return;
                    }
                    new AlertDialog.Builder(mainActivity).setTitle(mainActivity.localize("Jatayu AI automatic replies")).setMessage(mainActivity.localize("Jatayu AI can send a short reply when a new message arrives in this chat. Those messages are labelled Sent by Jatayu AI. You can turn this off at any time.")).setNegativeButton(mainActivity.localize("Not now"), null).setPositiveButton(mainActivity.localize("Turn on for this chat"), new DialogActionListener(mainActivity, conversation2, 3)).show();
                }
                return;
            }
            case 3: {
                MainActivity mainActivity2 = (MainActivity) obj;
                ConversationStillCurrent stillCurrent = (ConversationStillCurrent) obj2;
                if (z) {
                    // The screen is reshown only if the activity is still on screen 7 and the
                    // conversation check still holds. A late callback therefore does not redraw a
                    // screen the user has left.
                    if (mainActivity2.screenState == 7 && stillCurrent.getAsBoolean()) {
                        mainActivity2.showScreen(7);
                    }
                } else {
                    boolean paused = MainActivity.previewsPaused;
                }
                return;
            }
            case 4: {
                TranslationProgressUpdater errorHandler = (TranslationProgressUpdater) obj;
                String str4 = (String) obj2;
                MainActivity mainActivity3 = errorHandler.activity;
                if (z) {
                    PremiumTranslator engine = mainActivity3.translationManager.onDeviceEngine;
                    // The on-device engine is released while holding its lock, so code that
                    // synchronizes on the same lock cannot use it during the release.
                    synchronized (engine.lock) {
                        engine.release();
                    }
                    // The mode switches to "premium" only after the on-device engine has been
                    // released.
                    mainActivity3.translationManager.configStore.setTranslationEngineMode("premium");
                    mainActivity3.titleView2.setText(mainActivity3.localize("Premium translation ready"));
                    mainActivity3.downloadDetailView.setText(mainActivity3.localize("Runs only on this phone"));
                    mainActivity3.progressBar.setIndeterminate(false);
                    mainActivity3.progressBar.setProgress(100);
                } else {
                    mainActivity3.titleView2.setText(mainActivity3.localize("Premium model paused"));
                    mainActivity3.downloadDetailView.setText(mainActivity3.localize(str4));
                }
                // Both success and failure hide the back button, refresh the translation card and
                // toast the localized message.
                mainActivity3.backButton.setVisibility(8);
                mainActivity3.refreshTranslationCard();
                Toast.makeText(mainActivity3, mainActivity3.localize(str4), 1).show();
                // The translate dialog opens only after success, and only while the activity is
                // neither finishing nor destroyed, since showing a window then would fail.
                if (z && !mainActivity3.isFinishing() && !mainActivity3.isDestroyed()) {
                    mainActivity3.showTranslateDialog();
                    return;
                }
                return;
            }
            default: {
                Context context = (Context) obj;
                NotificationDelegateCallback notificationDelegateCallback = (NotificationDelegateCallback) obj2;
                try {
                    // The delegate is changed only when the calling uid is the app's own. Outside
                    // a binder call, getCallingUid returns the current process's uid.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        // The initialized marker is written with apply(), which saves it
                        // asynchronously.
                        SharedPreferences.Editor editor = com.google.android.gms.internal.mlkit_genai_proofreading.wg.a(context).edit();
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        if (z) {
                            androidx.lifecycle.c0_2.o(notificationManager);
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            androidx.lifecycle.c0_2.x(notificationManager);
                        }
                    } else {
                        String packageName = context.getPackageName();
                        StringBuilder stringBuilder = new StringBuilder("error configuring notification delegate for package ");
                        stringBuilder.append(packageName);
                        Log.e("FirebaseMessaging", stringBuilder.toString());
                    }
                } finally {
                    // The finally block completes the callback with null on every path, including
                    // the uid mismatch and any exception, so whoever waits on it is never left
                    // hanging.
                    notificationDelegateCallback.complete(null);
                }
                return;
            }
        }
    }
}
