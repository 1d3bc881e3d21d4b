/*
 * Background job for an update task: kind 0 refreshes its download status, and any other kind
 * looks up a pending package, verifies it and posts the outcome to the task's handler as a
 * DispatchRunnable2.
 */
package com.dw.communication;

import java.io.File;

public final class PremiumModelRunnable implements Runnable {
    public final int kind;
    public final AppUpdateManager installTask;

    public PremiumModelRunnable(AppUpdateManager installTask, int kind) {
        this.kind = kind;
        this.installTask = installTask;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> installTask.refreshDownloadStatus();
            default -> {
                AppUpdateManager installTask = this.installTask;
                File selectedPackage = null;
                try {
                    File pending = installTask.settings.findPendingPackage();
                    installTask.verifyPendingPackage(pending);
                    // Set only after verification returns, so a lookup or verification failure
                    // posts null.
                    selectedPackage = pending;
                } catch (Exception ignored) {
                }
                File selected = selectedPackage;
                installTask.handler.post(new DispatchRunnable2(installTask, selected, 2));
            }
        }
    }
}
