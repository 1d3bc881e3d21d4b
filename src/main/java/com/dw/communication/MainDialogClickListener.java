package com.dw.communication;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Positive button of the main screen's dialogs; mode picks the action. 0 opens the language packs,
 * 2 turns on the Jatayu server fallback, 3 opens the app's permission page, 4 shares an invite
 * link and 7 picks a profile photo.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.showModelDownloads();
                return;
            case 2:
                // Only this button records the opt-in; the settings screen is rebuilt to show it.
                AppPrefs.setJatayuOptedIn(activity, true);
                activity.refreshScreen(activity.buildSettingsScreen2());
                return;
            case 3:
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
                return;
            case 4:
                activity.shareInviteLink(new ActivityCallbacks(activity, "more"));
                return;
            default:
                activity.pickProfilePhoto();
        }
    }
}
