/*
 * Application-wide lifecycle observer that follows the resumed activity and runs update checks for
 * MainActivity and MiniAppActivity instances. Activities are tracked once handleActivityLaunch
 * sees them. On each launch or resume the coordinator re-reads
 * UpdatePrompter.isInstalledFromPlayStore and resets both helpers if the answer changed. It then
 * hands the activity to fallbackUpdater or to updater, as shouldUseFallback decides. trackerFor
 * creates per-activity AppUpdateManager objects on first use. The flags object records the app
 * leaving the foreground, and the next resume reads and clears it.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class UpdateCoordinator implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by the first getInstance call; later calls return it no matter which activity they pass.
     */
    public static UpdateCoordinator instance;

    public final Application application;
    public final InAppUpdateController updater;
    public final UpdatePrompter fallbackUpdater;
    public final StateFlags flags = new StateFlags();
    /**
     * Identity-based, so activities compare by reference. It holds every activity between start
     * and stop; when it is empty, none is started.
     */
    public final Set<Activity> startedActivities =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Filled only by handleActivityLaunch with the two accepted activity types; only these get
     * update routing on resume and in startUpdate.
     */
    public final Set<Activity> trackedActivities =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Weak references here are pruned in hasPendingWork. trackersByActivity keeps each tracker
     * strongly reachable until its activity is destroyed.
     */
    public final ArrayList<WeakReference<AppUpdateManager>> trackers = new ArrayList<>();
    public final IdentityHashMap<Activity, AppUpdateManager> trackersByActivity =
            new IdentityHashMap<>();

    /**
     * Set on every resume and cleared on pause or destroy of that same activity, so it is null
     * between a pause and the next resume.
     */
    public Activity currentActivity;
    public boolean returnedFromStore;
    public boolean pendingUpdate;
    /**
     * Last known install source; refreshStoreState compares against it to detect a change.
     */
    public boolean storeInstalled;

    /**
     * The helpers receive callback objects bound to this coordinator and told apart by index.
     * Registering for lifecycle callbacks happens after both helpers are assigned.
     */
    public UpdateCoordinator(Application application) {
        this.application = application;
        storeInstalled = UpdatePrompter.isInstalledFromPlayStore(application);
        updater = new InAppUpdateController(
                application,
                new ActivityReadinessCheck(this, 0),
                new DialogActionRunnable(this, 0),
                new DialogActionRunnable(this, 1),
                new DialogActionRunnable(this, 2),
                new ActivityReadinessCheck(this, 1));
        fallbackUpdater = new UpdatePrompter(
                application,
                new ActivityReadinessCheck(this, 2),
                new DialogActionRunnable(this, 3),
                new DialogActionRunnable(this, 4));
        application.registerActivityLifecycleCallbacks(this);
    }

    public static UpdateCoordinator getInstance(Activity activity) {
        if (instance == null) {
            instance = new UpdateCoordinator(activity.getApplication());
        }
        return instance;
    }

    /** Starts the update for the activity if it is the current, tracked one. */
    public final void startUpdate(Activity activity, UpdateInfo info) {
        // Ignores calls for any activity that is not both current and tracked, e.g. a click
        // arriving after the activity was paused.
        if (currentActivity != activity || !trackedActivities.contains(activity)) {
            return;
        }
        if (!UpdatePrompter.isInstalledFromPlayStore(activity)) {
            return;
        }
        AppUpdateManager tracker = trackerFor(activity);
        tracker.onActivityResumed();
        // The install source is checked again after the tracker's resume hook, and a start is
        // refused while AppUpdateManager.isCallActive reports true.
        if (!UpdatePrompter.isInstalledFromPlayStore(activity)
                || AppUpdateManager.isCallActive(activity)) {
            return;
        }
        // An exception from any of the three steps becomes a toast, so a failed start never
        // propagates to the caller.
        try {
            tracker.settings.start(info);
            tracker.dialogDismissed = false;
            tracker.tryResumeUpdate();
        } catch (Exception error) {
            // Starting the update can fail; tell the user instead of failing the click.
            Toast.makeText(activity,
                    "Could not start the update. Check your storage and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear scan matching by identity. For activity A, the first call creates a tracker and
     * registers it in both collections; later calls find it and return the same object.
     */
    public final AppUpdateManager trackerFor(Activity activity) {
        for (WeakReference<AppUpdateManager> ref : trackers) {
            AppUpdateManager tracker = ref.get();
            if (tracker != null && tracker.activity == activity) {
                return tracker;
            }
        }
        AppUpdateManager tracker = new AppUpdateManager(activity);
        trackers.add(new WeakReference<>(tracker));
        trackersByActivity.put(activity, tracker);
        return tracker;
    }

    public final void clearPendingFlag() {
        // Clears only finished; started, paused and cancelled keep their values.
        flags.finished = false;
    }

    /** True while any live tracker still has update work or a dialog pending;
     *  cleared references are dropped on the way. */
    public final boolean hasPendingWork() {
        boolean pending = false;
        // Walks backward so that remove(index) does not shift unvisited entries. With three refs
        // where index 1 is cleared, indices 2, 1 and 0 are still each visited once.
        for (int index = trackers.size() - 1; index >= 0; index--) {
            AppUpdateManager tracker = trackers.get(index).get();
            if (tracker == null) {
                trackers.remove(index);
                continue;
            }
            boolean activeInstallOrCheck =
                    tracker.settings.isWorking() || tracker.verifying;
            boolean checking = tracker.checkingPending;
            boolean replayableUi = tracker.focusListener != null
                    || tracker.permissionDialog != null;
            boolean deferredInstall = tracker.installLaunched;
            pending |= activeInstallOrCheck || checking || deferredInstall || replayableUi;
        }
        return pending;
    }

    public final void handleActivityLaunch(Activity activity) {
        // Other activity types are never tracked. A tracked activity that is not current does no
        // work here; its resume callback routes it later.
        if (!(activity instanceof MainActivity || activity instanceof MiniAppActivity)) {
            return;
        }
        trackedActivities.add(activity);
        if (currentActivity != activity) {
            return;
        }
        refreshStoreState(activity);
        if (storeInstalled) {
            trackerFor(activity).onActivityResumed();
        }
        if (shouldUseFallback()) {
            fallbackUpdater.attachTo(activity);
            fallbackUpdater.check(false);
            return;
        }
        updater.attachActivity(activity);
        updater.activityAttached = true;
        // If a check was already marked cancelled, a new one is requested only when nothing is
        // pending or running. Otherwise the check is marked cancelled and a fresh one requested.
        if (updater.checkState.cancelled) {
            if (updater.pendingRequest == null && !updater.checkInProgress) {
                updater.requestUpdateCheck(false);
            }
        } else {
            updater.checkState.cancelled = true;
            updater.requestUpdateCheck(false);
        }
    }

    public final void refreshStoreState(Activity activity) {
        boolean isInstalledFromPlayStore = UpdatePrompter.isInstalledFromPlayStore(application);
        // No-op when the install source is unchanged. On a change, both helpers drop the activity
        // and all prompt state, and returnedFromStore is cleared, so routing starts fresh under
        // the new source.
        if (isInstalledFromPlayStore == storeInstalled) {
            return;
        }

        updater.detachActivity(activity);
        fallbackUpdater.detach(activity);
        updater.clearState();
        fallbackUpdater.dismissDialog(false);
        fallbackUpdater.reset(false);
        fallbackUpdater.update = null;
        fallbackUpdater.message = null;
        fallbackUpdater.state.checkRequested = false;
        fallbackUpdater.state.promptShown = false;
        fallbackUpdater.state.promptDismissed = false;
        storeInstalled = isInstalledFromPlayStore;
        returnedFromStore = false;
    }

    public final boolean shouldUseFallback() {
        // Not store-installed means the in-app updater is used.
        if (!storeInstalled) {
            return false;
        }
        if (returnedFromStore) {
            return true;
        }
        // The fallback is chosen when the store package is disabled, or when the lookup throws, as
        // it does with NameNotFoundException when the package is absent.
        try {
            ApplicationInfo storeInfo =
                    application.getPackageManager().getApplicationInfo("com.android.vending", 0);
            return !storeInfo.enabled;
        } catch (Exception error) {
            return true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        // While started is set from going to background, returning activities leave cancelled and
        // finished intact for onActivityResumed to read.
        if (flags.started) {
            return;
        }
        flags.cancelled = false;
        flags.finished = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        refreshStoreState(activity);

        // Computed before the flags are cleared below; reversing the order would always yield
        // false.
        boolean returnedFromUpdateProcess =
                (activity instanceof MainActivity || activity instanceof MiniAppActivity)
                        && flags.started
                        && flags.paused;
        flags.started = false;
        flags.paused = false;
        flags.cancelled = false;
        flags.finished = false;

        // Returning from the background with paused set resets dialog dismissal on every live
        // tracker and wipes both helpers' state.
        if (returnedFromUpdateProcess) {
            for (WeakReference<AppUpdateManager> ref : trackers) {
                AppUpdateManager tracker = ref.get();
                if (tracker != null) {
                    tracker.dialogDismissed = false;
                }
            }
            returnedFromStore = false;
            fallbackUpdater.dismissDialog(false);
            fallbackUpdater.reset(false);
            fallbackUpdater.update = null;
            fallbackUpdater.message = null;
            fallbackUpdater.state.checkRequested = false;
            fallbackUpdater.state.promptShown = false;
            fallbackUpdater.state.promptDismissed = false;
            updater.clearState();
        }

        // Untracked activities still become current but get no update routing.
        if (!trackedActivities.contains(activity)) {
            return;
        }
        if (storeInstalled) {
            trackerFor(activity).onActivityResumed();
        }
        if (shouldUseFallback()) {
            fallbackUpdater.attachTo(activity);
            fallbackUpdater.check(false);
            return;
        }
        updater.attachActivity(activity);
        updater.windowFocusFlag = true;
        // A check is requested only after handleActivityLaunch has set activityAttached.
        if (updater.activityAttached) {
            if (!updater.checkState.cancelled) {
                updater.checkState.cancelled = true;
            }
            updater.requestUpdateCheck(false);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // For the pausing activity's tracker, this stops polling and closes any update dialog,
        // with dialogDismissed reset first.
        for (WeakReference<AppUpdateManager> ref : trackers) {
            AppUpdateManager tracker = ref.get();
            if (tracker == null || tracker.activity != activity) {
                continue;
            }
            tracker.resumed = false;
            tracker.handler.removeCallbacks(tracker.pollRunnable);
            if (tracker.updateDialog != null) {
                tracker.dialogDismissed = false;
                tracker.updateDialog.dismiss();
            }
        }

        updater.detachActivity(activity);
        fallbackUpdater.detach(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        // A configuration change such as rotation is not treated as leaving the foreground. paused
        // records whether a check was cancelled without finishing at that moment.
        if (startedActivities.isEmpty() && !activity.isChangingConfigurations()) {
            flags.started = true;
            flags.paused = flags.cancelled && !flags.finished;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the strong mapping lets the weakly held tracker be collected later.
        AppUpdateManager tracker = trackersByActivity.remove(activity);
        if (tracker != null) {
            tracker.detachFromActivity();
        }
        updater.detachActivity(activity);
        fallbackUpdater.detach(activity);
        startedActivities.remove(activity);
        trackedActivities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
