/*
 * Runnable that performs one onboarding permission step chosen by an action index. Index 0
 * requests notifications on Android 13+, 1 microphone and camera, 2 opens full-screen intent
 * settings on API 34+, 3 opens overlay settings, and 4 requests contacts and fine location. Any
 * other index ends the transition and re-enables the back and next buttons.
 */
package com.dw.communication;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class PermissionRequester implements Runnable {
    public final int action;
    public final OnboardingActivity activity;

    public PermissionRequester(OnboardingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                // Recorded before the version check, so the prompt counts as shown even where no
                // request is made.
                activity.settingsStore.setNotificationPromptShown(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Request codes 8101 to 8103 tell the steps apart in the activity's permission
                    // result callback.
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 8101);
                }
            }
            case 1 ->
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 8102);
            case 2 -> {
                if (Build.VERSION.SDK_INT >= 34) {
                    ChatUtils.openFullScreenIntentSettings(activity);
                }
            }
            case 3 -> {
                // Skipped when overlay permission is already granted.
                if (!Settings.canDrawOverlays(activity)) {
                    // The package URI opens this app's own settings page.
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
                }
            }
            case 4 ->
                    activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION}, 8103);
            default -> {
                activity.transitionRunning = false;
                activity.backButton.setEnabled(true);
                activity.nextButton.setEnabled(true);
            }
        }
    }
}
