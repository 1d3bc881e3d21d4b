package com.dw.communication;

import android.content.Intent;
import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

/**
 * busy[0] is shared with the consent action and is set while this code flips the switch itself.
 */
public final class CheckedChangeListener3 implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MainActivity activity;
    public final boolean[] busy;
    public final Switch toggle;

    // kind 0: background alerts (notification permission + service); 1: translation downloads; other: voice downloads.
    public CheckedChangeListener3(MainActivity activity, boolean[] busy, Switch toggle, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.busy = busy; this.toggle = toggle;
    }

    @Override public final void onCheckedChanged(CompoundButton button, boolean enabled) {
        MainActivity a = activity;
        boolean[] b = busy;
        Switch t = toggle;
        switch (kind) {
            case 0: {
                if (b[0]) return;
                // The preference is stored as requested, even when the switch is turned back off
                // below for the permission prompt.
                a.session.setBackgroundAlerts(enabled);
                // Below API 33 notifications need no runtime permission.
                boolean canNotify = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || a.hasPermission("android.permission.POST_NOTIFICATIONS");
                if (enabled && !canNotify) {
                    // The flag wraps setChecked so the nested callback returns at the guard.
                    b[0] = true;
                    t.setChecked(false);
                    b[0] = false;
                    a.currentTitle = "android.permission.POST_NOTIFICATIONS";
                    // The permission result arrives with request code 4123.
                    a.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4123);
                } else if (enabled && a.remoteSession != null) {
                    MessagePollingService.startAlertService(a);
                } else {
                    MessagePollingService.stopAlertService(a);
                }
                return;
            }
            case 1: {
                // Turning the switch on when mobile data is already allowed changes nothing.
                if (b[0] || (enabled && a.session.isTranslationOverMobileData())) return;
                if (!enabled) {
                    a.session.setTranslationMobileData(false);
                    if (a.translationPacks.isDownloading()) {
                        a.translationDownloader.pause();
                    }
                    a.refreshTranslationDownloads();
                    Toast.makeText(a, a.localize("Translation downloads will wait for Wi-Fi."), Toast.LENGTH_LONG).show();
                } else {
                    // Keep the switch off until the user confirms.
                    b[0] = true;
                    t.setChecked(false);
                    b[0] = false;
                    a.confirmMobileDataDownloads(new SwitchRunnable(a, b, t, 1));
                }
                return;
            }
            default: {
                if (b[0]) return;
                if (!enabled) {
                    a.session.setTranslationMobileData(false);
                    if (a.api.voiceModels.busy) {
                        a.api.voiceModels.pauseDownload();
                        Intent intent = new Intent(a.getApplicationContext(), LocalVoiceDownloadService.class)
                                .setAction("com.dw.communication.PAUSE_LOCAL_VOICES");
                        try {
                            // startService can throw when the app may not start services. The
                            // failure is ignored and the local pause still holds.
                            a.getApplicationContext().startService(intent);
                        } catch (RuntimeException ignored) { }
                    }
                    if (a.api.worldModels.downloading) {
                        a.api.worldModels.pauseDownload();
                        if (NeuralVoiceDownloadService.readStatus(a).active) {
                            NeuralVoiceDownloadService.requestPause(a);
                        }
                    }
                    a.refreshVoiceDownloads();
                } else if (!a.session.isTranslationOverMobileData()) {
                    b[0] = true;
                    t.setChecked(false);
                    b[0] = false;
                    a.confirmMobileDataDownloads(new SwitchRunnable(a, b, t, 0));
                }
                return;
            }
        }
    }
}
