/*
 * Drives an in-app APK update for one activity: refreshDownloadStatus reads the BackendClient
 * download status, updates or shows a status dialog and schedules pollRunnable again 2 seconds
 * later while the activity is resumed. When an install is requested, installPendingApk checks
 * focus, calls and install permission, verifies the APK's package name, version and signer, and
 * then hands it to the system installer through a FileProvider URI. An install that cannot run yet
 * stays in pendingInstallFile and is persisted under "pending_install_path" in the "dw_updates"
 * preferences, so a later manager restores it. Each manager registers a weak reference with the
 * shared UpdateCoordinator, and detachFromActivity removes it again.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.remote.BackendClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppUpdateManager {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final Activity activity;
    public final BackendClient settings;
    public final SharedPreferences prefs;
    /**
     * Coordinator shared per activity; the constructor adds this manager to its trackers as a weak
     * reference, so the coordinator does not keep the manager reachable.
     */
    public final UpdateCoordinator sessionManager;
    /**
     * Bound to the main looper, so pollRunnable runs on the UI thread, where dialogs may be shown
     * and changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused for every post, so a single removeCallbacks(pollRunnable) cancels
     * whatever run is queued.
     */
    public final PremiumModelRunnable pollRunnable = new PremiumModelRunnable(this, 0);
    public AlertDialog updateDialog;
    public AlertDialog permissionDialog;
    public WindowFocusListener2 focusListener;
    /**
     * APK that still waits to be installed; setPendingInstallFile also writes it to prefs so it
     * survives a new manager.
     */
    public File pendingInstallFile;
    /**
     * Set on resume and cleared on detach; refreshDownloadStatus does nothing while it is false.
     */
    public boolean resumed;
    /** Set by "Later": no more prompts from this manager until tryResumeUpdate. */
    public boolean skipPrompt;
    /** True while the downloaded APK is being verified, so a second tap does not start another run. */
    public boolean verifying;
    /**
     * When true at the next onActivityResumed, it is cleared and the pending install is retried
     * once; while true, no new status dialog is built.
     */
    public boolean checkingPending;
    /**
     * True from handing the APK to the installer until the next resume, and it blocks new status
     * dialogs meanwhile.
     */
    public boolean installLaunched;
    /**
     * Set when a status dialog is built, which stops the next poll from building another; cleared
     * when the dialog is dismissed from code, when the state turns complete, and by
     * tryResumeUpdate.
     */
    public boolean dialogDismissed;
    /**
     * Set by detachFromActivity; after that, refreshDownloadStatus returns at once.
     */
    public boolean released;
    /**
     * Status index from the previous poll, compared with the new one to detect a change of state.
     */
    public int lastState;

    public AppUpdateManager(Activity activity) {
        this.activity = activity;
        settings = new BackendClient(activity);
        prefs = activity.getSharedPreferences("dw_updates", Activity.MODE_PRIVATE);
        sessionManager = UpdateCoordinator.getInstance(activity);
        sessionManager.trackers.add(new WeakReference<>(this));
        String pending = prefs.getString("pending_install_path", "");
        // A blank or whitespace-only path means no pending install; a stored path that no longer
        // names a regular file is dropped from prefs.
        if (pending != null && !pending.trim().isEmpty()) {
            File file = new File(pending.trim());
            if (file.isFile()) pendingInstallFile = file;
            else prefs.edit().remove("pending_install_path").apply();
        }
    }

    /**
     * Reports a call as active if the activity is a call screen, the audio mode is anything but
     * MODE_NORMAL, or a notification on the ringing-call channel is showing.
     */
    public static boolean isCallActive(Activity activity) {
        if (activity instanceof CallActivity || activity instanceof IncomingCallActivity) return true;
        try {
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null && audio.getMode() != AudioManager.MODE_NORMAL) return true;
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
                    if ("eagle_calls_ringing_v5".equals(notification.getNotification().getChannelId())) return true;
                }
            }
        } catch (RuntimeException ignored) {
            // Any runtime failure while checking is treated as a call in progress, so the update
            // waits instead of going ahead.
            return true;
        }
        return false;
    }

    public static Signature[] getSigners(PackageInfo info) {
        // On API 28 and later, an APK with several signers yields its current content signers, and
        // one with a single signer yields its certificate history, which includes earlier rotated
        // certificates; older releases use the legacy signatures field.
        Signature[] signers = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null
                ? (info.signingInfo.hasMultipleSigners()
                ? info.signingInfo.getApkContentsSigners()
                : info.signingInfo.getSigningCertificateHistory())
                : info.signatures;
        // Null becomes an empty array, so callers loop zero times instead of failing.
        return signers == null ? new Signature[0] : signers;
    }

    /** A finishing or destroyed activity can no longer show dialogs or start the installer. */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True while this manager has update work of its own under way: a running download, an APK
     * being verified, an installer launched or a pending-install retry, or a dialog or focus
     * listener that will pick the install up again.
     */
    public final boolean isActive() {
        return settings.isWorking() || verifying || checkingPending || installLaunched
                || focusListener != null || permissionDialog != null;
    }

    public final void resumeUpdateFlow() {
        UpdateCoordinator session = sessionManager;
        InAppUpdateController updater = session.updater;
        UpdatePrompter fallback = session.fallbackUpdater;
        Activity host = activity;
        // Acts only for the coordinator's current activity while that activity is still tracked;
        // calls for any other host do nothing.
        if (session.currentActivity != host || !session.trackedActivities.contains(host))
            return;
        session.refreshStoreState(host);
        // If the store state says installed and the tracker for this host already has update work
        // under way, no new check is started over it.
        if (session.storeInstalled && session.trackerFor(host).isActive()) return;
        if (session.shouldUseFallback()) {
            fallback.attachTo(host);
            fallback.check(true);
        } else {
            updater.attachActivity(host);
            updater.pendingCheckFlag = true;
            PromptHistory state = updater.checkState;
            if (!state.enabled) {
                state.enabled = true;
            }
            // Clears every "already shown" flag and the prompted mark, so the forced check below
            // can show its dialogs again.
            state.updateShown = false;
            state.restartShown = false;
            state.resumeShown = false;
            updater.dialogState.prompted = false;
            updater.requestUpdateCheck(true);
        }
    }

    public final void detachFromActivity() {
        // The manager is marked released and unresumed before polling stops, so a poll that still
        // runs returns at once.
        resumed = false;
        released = true;
        handler.removeCallbacks(pollRunnable);
        if (updateDialog != null) {
            // Cleared before the dismiss so a later manager state does not count this dialog as
            // still showing.
            dialogDismissed = false;
            updateDialog.dismiss();
        }
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // Removal is only tried on a live observer, because a dead ViewTreeObserver throws
        // IllegalStateException.
        if (focusListener != null && observer.isAlive())
            observer.removeOnWindowFocusChangeListener(focusListener);
        focusListener = null;
        if (permissionDialog != null) permissionDialog.dismiss();
        permissionDialog = null;
        UpdateCoordinator session = UpdateCoordinator.getInstance(activity);
        // Drops the coordinator tracker entries that MatchPredicate matches for this manager.
        session.trackers.removeIf(new MatchPredicate(this, 1));
    }

    public final void installPendingApk(File apk) {
        Activity host = activity;
        // Does nothing unless UpdatePrompter.isInstalledFromPlayStore(host) holds and the activity
        // can still show UI.
        if (!UpdatePrompter.isInstalledFromPlayStore(host)
                || host.isFinishing() || host.isDestroyed())
            return;
        // Without window focus or during a call, the file is persisted and a single focus listener
        // is attached to retry once focus returns; a second call does not add another listener.
        if (!host.hasWindowFocus() || isCallActive(host)) {
            setPendingInstallFile(apk);
            if (focusListener == null) {
                focusListener = new WindowFocusListener2(this);
                host.getWindow().getDecorView().getViewTreeObserver()
                        .addOnWindowFocusChangeListener(focusListener);
            }
            return;
        }
        // Without permission to install packages, the file is kept and a dialog offers the
        // settings screen; its dismiss handler receives this manager.
        if (!host.getPackageManager().canRequestPackageInstalls()) {
            setPendingInstallFile(apk);
            permissionDialog = new AlertDialog.Builder(host)
                    .setTitle("Allow Eagle updates")
                    .setMessage("Android needs permission to install this verified Eagle update. Enable Allow from this source, then return to Eagle.")
                    .setPositiveButton("Open settings", new UpdateDialogClickListener(this, 0))
                    .setNegativeButton("Cancel", null)
                    .create();
            permissionDialog.setOnDismissListener(new DismissHandler4(this, 0));
            permissionDialog.show();
            return;
        }
        if (!UpdatePrompter.isInstalledFromPlayStore(host) || host.isFinishing()
                || host.isDestroyed() || isCallActive(host)) return;
        try {
            // verifyPendingPackage throws on any mismatch, and the catch below turns that into a
            // toast, so the installer never starts for a rejected file.
            verifyPendingPackage(apk);
            // The content URI uses the authority package name plus ".files";
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
            Uri uri = FileProvider.getUriForFile(host, host.getPackageName() + ".files", apk);
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Set before startActivity; if the launch throws, the catch resets it and keeps the
            // file pending.
            installLaunched = true;
            host.startActivity(install);
            // Once the installer has the file, the pending state is cleared both in memory and in
            // prefs.
            pendingInstallFile = null;
            prefs.edit().remove("pending_install_path").apply();
        } catch (Exception e) {
            installLaunched = false;
            setPendingInstallFile(apk);
            Toast.makeText(host, "The pending update could not be verified or opened. Nothing was installed.", Toast.LENGTH_LONG).show();
        }
    }

    public final void onActivityResumed() {
        resumed = true;
        // Any resume ends an installer hand-off, so new status dialogs may appear again.
        installLaunched = false;
        if (checkingPending) {
            checkingPending = false;
            // All conditions are checked first, so the retry goes straight to verification and
            // does not persist the file again or reopen the permission dialog.
            if (UpdatePrompter.isInstalledFromPlayStore(activity)
                    && !isCallActive(activity)
                    && !activity.isFinishing()
                    && !activity.isDestroyed()
                    && pendingInstallFile != null
                    && pendingInstallFile.isFile()
                    && activity.getPackageManager().canRequestPackageInstalls())
                installPendingApk(pendingInstallFile);
        }
        // Removing first keeps exactly one poll chain, even when resume is called several times.
        handler.removeCallbacks(pollRunnable);
        if (UpdatePrompter.isInstalledFromPlayStore(activity))
            handler.post(pollRunnable);
    }

    public final void refreshDownloadStatus() {
        if (released || !resumed) return;
        Activity host = activity;
        if (!UpdatePrompter.isInstalledFromPlayStore(host)) return;
        BackendClient settings = this.settings;
        if (!settings.hasStoredId()) return;
        SharedPreferences stored = (SharedPreferences) settings.secondary;
        try {
            // A stored "code" of 202 or less, or a missing code read as 0, clears the pending
            // download and returns without rescheduling, which ends polling.
            if (stored.getInt("code", 0) <= 202) {
                settings.clearPendingDownload();
                return;
            }
            TimedValue status = settings.getDownloadStatus();
            boolean stateChanged = status.index != lastState; lastState = status.index;
            // The index values 8, 16 and 4 are handled as complete, failed and paused; any other
            // value is shown as progress.
            boolean complete = status.index == 8; boolean failed = status.index == 16;
            String message;
            if (complete) {
                message = "Download complete. Install Eagle " + stored.getString("version", "")
                        + "? Your account and chats will be kept.";
            } else if (failed) {
                message = "The download did not finish. Cancel it and check for updates to retry.";
            } else if (status.index == 4) {
                message = "Download paused. Android will resume when the connection or storage is available.";
            } else {
                // Percent is startTime * 100 / endTime, clamped to 0..100; for example 300 of 1200
                // gives 25. An endTime of 0 or less shows 0 and avoids a division by zero.
                int progress = status.endTime > 0L
                        ? (int) Math.max(0L, Math.min(100L, status.startTime * 100L / status.endTime))
                        : 0;
                message = "Downloading Eagle " + stored.getString("version", "")
                        + ": " + progress + "%";
            }
            if (updateDialog != null) {
                // On a change to complete or failed, the old dialog is closed so that a new one
                // with the matching buttons can be built; otherwise only its text is updated.
                if (stateChanged && (complete || failed)) {
                    updateDialog.dismiss();
                    dialogDismissed = false;
                } else {
                    updateDialog.setMessage(message);
                }
            }
            // Reaching complete lets the "Update ready" dialog appear even if an earlier progress
            // dialog had been shown.
            if (stateChanged && complete) dialogDismissed = false;
            // A new dialog is built only if no other flow is busy and no dialog is marked as
            // showing, and only while the window has focus and no call is active.
            if (!skipPrompt && !checkingPending && !installLaunched
                    && permissionDialog == null && !dialogDismissed
                    && host.hasWindowFocus() && !isCallActive(host)
                    && !host.isFinishing() && !host.isDestroyed()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(host)
                        .setTitle(complete ? "Update ready" : "Eagle update")
                        .setMessage(message)
                        .setNegativeButton("Later", new UpdateDialogClickListener(this, 1))
                        .setNeutralButton("Cancel download", new UpdateDialogClickListener(this, 2));
                if (complete)
                    dialog.setPositiveButton("Install", new UpdateDialogClickListener(this, 3));
                else if (failed)
                    dialog.setPositiveButton("Download on website", new UpdateDialogClickListener(this, 4));
                updateDialog = dialog.create();
                // Marks a dialog as showing, so the next poll updates it instead of building a
                // second one.
                dialogDismissed = true;
                updateDialog.setOnCancelListener(new CancelListener2(this, 0));
                // This exact dialog is passed to the dismiss listener along with the manager.
                AlertDialog dialogRef = updateDialog;
                updateDialog.setOnDismissListener(new ClearFieldsListener(this, dialogRef, 0));
                updateDialog.show();
            }
            // Reschedules the poll every 2 seconds whatever the dialog state; when a
            // RuntimeException reaches the catch, no repost happens and polling stops after the
            // toast.
            handler.postDelayed(pollRunnable, 2000L);
        } catch (RuntimeException e) {
            Toast.makeText(host, "Update download status is unavailable. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    public final void setPendingInstallFile(File file) {
        pendingInstallFile = file;
        // A null file is stored as an empty string, which the constructor reads as no pending
        // install.
        prefs.edit().putString("pending_install_path",
                file == null ? "" : file.getAbsolutePath()).apply();
    }

    public final boolean tryResumeUpdate() {
        // Returns false when no download id is stored; otherwise it clears the "Later" and dialog
        // gates, so the refresh below may prompt again at once.
        if (!UpdatePrompter.isInstalledFromPlayStore(activity) || !settings.hasStoredId()) return false;
        dialogDismissed = false;
        skipPrompt = false;
        // Cancels the queued poll before refreshing directly, because the refresh schedules its
        // own next run.
        handler.removeCallbacks(pollRunnable);
        refreshDownloadStatus();
        return true;
    }

    // Accepts only a newer build of this package signed with a certificate the installed app also carries.
    public final void verifyPendingPackage(File apkFile) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        // Size must be from 1 byte to 200 MiB, that is 209,715,200 bytes, inclusive.
        if (!apkFile.isFile() || apkFile.length() <= 0
                || apkFile.length() > 200 * 1024 * 1024)
            throw new SecurityException("Invalid pending package size.");
        Context context = activity;
        PackageManager packageManager = context.getPackageManager();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        PackageInfo incoming = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
        PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(), flags);
        // The archive must parse and carry exactly this app's package name.
        if (incoming == null || !context.getPackageName().equals(incoming.packageName))
            throw new SecurityException("Pending package identity mismatch.");
        long incomingVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? incoming.getLongVersionCode() : incoming.versionCode;
        long installedVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? installed.getLongVersionCode() : installed.versionCode;
        // The version must be strictly higher; the same version code is rejected.
        if (incomingVersion <= installedVersion)
            throw new SecurityException("Pending package is not an update.");
        // Passes as soon as any incoming signer's SHA-256 certificate digest equals any installed
        // signer's digest.
        for (Signature incomingSignature : getSigners(incoming)) {
            byte[] incomingHash = MessageDigest.getInstance("SHA-256").digest(incomingSignature.toByteArray());
            for (Signature installedSignature : getSigners(installed))
                if (Arrays.equals(incomingHash, MessageDigest.getInstance("SHA-256").digest(installedSignature.toByteArray())))
                    return;
        }
        // Reached when no pair matches, including when either signer list is empty.
        throw new SecurityException("Pending package signing identity mismatch.");
    }
}
