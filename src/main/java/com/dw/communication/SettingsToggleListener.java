/*
 * Handles the settings switches of a MainActivity, one switch per `mode`. Most modes save the new
 * state through the session or its SharedPreferences. They then start or stop a service, ask for a
 * runtime permission, open a system settings screen, or show a toast.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Toast;

import util.StringFormatter;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Modes 0 to 6 and 8 have their own branches. Mode 7 and any other value use the
     * phone-translation default.
     */
    public final int mode;
    public final MainActivity activity;

    public SettingsToggleListener(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                // The choice is saved before the permission check, so the setting stays on while
                // permission is requested. The service is not started in that case.
                activity.session.setReliableAlerts(z);
                if (!z) {
                    MessagePollingService.stopAlertService(activity);
                    Toast.makeText(activity, activity.localize("Reliable alerts off."), 0).show();
                    return;
                } else if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4104);
                    return;
                } else {
                    MessagePollingService.startAlertService(activity);
                    Toast.makeText(activity, activity.localize("Reliable alerts on."), 0).show();
                    return;
                }
            }
            case 1: {
                MainActivity activity = this.activity;
                // This mode ignores the switch state. Below API 34 it does nothing beyond a null
                // check.
                if (Build.VERSION.SDK_INT < 34) {
                    activity.getClass();
                } else {
                    // The flag is set before leaving for system settings. If the dedicated screen
                    // cannot be opened, the app's details screen opens instead.
                    activity.awaitingFullScreenPermission = true;
                    try {
                        ChatUtils.openFullScreenIntentSettings(activity);
                    } catch (Exception e) {
                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName())));
                    }
                }
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                // The choice is always saved. Location permission is requested only when turning
                // on without it.
                StringFormatter.putBoolean((SharedPreferences) activity.session.preferences, "location_sharing", z);
                if (z && activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 4106);
                    return;
                }
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                activity.getClass();
                if (!z) {
                    LanguagePackPeerService.setEnabled(activity, false);
                    Toast.makeText(activity, activity.localize("Peer model sharing is off."), 0).show();
                    return;
                }
                LanguagePackPeerService.setEnabled(activity, true);
                Toast.makeText(activity, activity.localize("Verified models can help signed-in Eagle devices when regular download is unavailable."), 1).show();
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                BackendClient store = activity.translationManager.usageLogger;
                // Only admins persist the diagnostics flag, but every user gets the toast.
                if (store.isAdmin()) {
                    StringFormatter.putBoolean((SharedPreferences) store.secondary, "enabled", z);
                }
                StringFormatter.showToast(activity, z ? "Translation diagnostics on." : "Translation diagnostics off.", activity, 0);
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                activity.session.setInlineTranslation(z);
                if (z) {
                    // Turning inline translation on opens a dialog rather than a toast.
                    activity.showTranslateAllDialog();
                } else {
                    StringFormatter.showToast(activity, "Inline translation off.", activity, 0);
                }
                return;
            }
            case 6:
                StringFormatter.putBoolean((SharedPreferences) this.activity.session.preferences, "spoken_translation", z);
                return;
            case 8:
                StringFormatter.putBoolean((SharedPreferences) this.activity.session.preferences, "online_translation_opt_in", z);
                StringFormatter.showToast(this.activity, z ? "Online translation on." : "Online translation off.", this.activity, 0);
                return;
            default: {
                final MainActivity activity = this.activity;
                // Both keys always receive the same value.
                StringFormatter.putBoolean((SharedPreferences) activity.session.preferences, "on_device_translation", z);
                StringFormatter.putBoolean((SharedPreferences) activity.session.preferences, "ml_kit_translation_fallback", z);
                if (z) {
                    activity.translationManager.prepareLanguages();
                } else {
                    activity.translationManager.pauseLanguageDownloads();
                }
                StringFormatter.showToast(activity, z ? "Phone translation is being prepared." : "Phone translation off.", activity, 0);
                return;
            }
        }
    }
}
