/*
 * Handles the buttons of an AppUpdateManager's dialogs, each kind doing one step of the update
 * flow on the manager's shared state. Kind 0 opens the system screen that lets this package
 * install unknown apps, 1 stops further prompts, 2 drops a pending install, 3 starts a background
 * verification, and any other kind opens a download page in the browser. Some branches set flags
 * before startActivity and undo or clear them if it throws.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppUpdateManager owner;

    public UpdateDialogClickListener(AppUpdateManager updater, int mode) {
        this.kind = mode;
        this.owner = updater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUpdateManager manager;
        UpdateCoordinator coordinator;
        Activity activity;
        switch (this.kind) {
            case 0:
                manager = this.owner;
                activity = manager.activity;
                // The flag is set before the settings screen opens and reset if startActivity
                // throws, so it stays true only after a launch that did not fail.
                manager.checkingPending = true;
                try {
                    activity.startActivity(
                        new Intent(
                            "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + activity.getPackageName())));
                } catch(RuntimeException ex) {
                    manager.checkingPending = false;
                }
                return;
            case 1:
                AppUpdateManager dismissUpdater = this.owner;
                // Only the flag is set here; this listener does not dismiss anything.
                dismissUpdater.skipPrompt = true;
                return;
            case 2:
                manager = this.owner;
                manager.updateDialog.dismiss();
                // Discard the pending install.
                manager.pendingInstallFile = null;
                // The saved path is also removed, with apply writing in the background, so both
                // the in-memory file and the stored path are cleared.
                manager.prefs.edit()
                    .remove("pending_install_path").apply();
                return;
            case 3:
                manager = this.owner;
                activity = manager.activity;
                // Verification runs at most once at a time.
                if (!manager.verifying && UpdatePrompter.isInstalledFromPlayStore(activity)) {
                    manager.verifying = true;
                    // The toast appears only when verification actually starts. An install that
                    // isInstalledFromPlayStore rejects gets no response to the tap.
                    Toast.makeText(activity, "Verifying the update...", Toast.LENGTH_SHORT).show();
                    AppUpdateManager.EXECUTOR.execute(new PremiumModelRunnable(manager, 1));
                }
                return;
            default:
                coordinator = this.owner.sessionManager;
                activity = this.owner.activity;
                // Only installs that isInstalledFromPlayStore accepts dismiss the dialog and open
                // the page; for any other install the tap does nothing.
                if (UpdatePrompter.isInstalledFromPlayStore(activity)) {
                    this.owner.updateDialog.dismiss();
                    try {
                        StateFlags flags = coordinator.flags;
                        // The flags are marked finished and not cancelled before the browser
                        // opens. If startActivity throws, clearPendingFlag runs and a long toast
                        // names the download site instead.
                        flags.finished = true;
                        flags.cancelled = false;
                        Intent downloadIntent = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://app.example/download/android"))
                                .addCategory("android.intent.category.BROWSABLE");
                        activity.startActivity(downloadIntent);
                    }
                    catch(RuntimeException ignored) {
                        coordinator.clearPendingFlag();
                        Toast.makeText(
                            activity,
                            "Open app.example to download Eagle.",
                            Toast.LENGTH_LONG).show();
                    }
                }
                return;
        }
    }
}
