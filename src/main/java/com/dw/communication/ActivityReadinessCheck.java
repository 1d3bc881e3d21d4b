/*
 * Evaluates the coordinator's current activity according to kind, which is fixed at construction.
 * Kind 0 and every kind other than 1 return true when there is no current activity, a call is
 * active on it, or work is pending.
 */
package com.dw.communication;

import android.app.Activity;

import java.util.function.BooleanSupplier;

// Checks on the coordinator's current activity, chosen by kind.
public final class ActivityReadinessCheck implements BooleanSupplier {
  public final UpdateCoordinator owner; public final int kind;
  public ActivityReadinessCheck(UpdateCoordinator owner, int kind) {
    this.kind = kind; this.owner = owner; }
  @Override
  public boolean getAsBoolean() {
    switch (kind) {
    case 0: {
      UpdateCoordinator coordinator = owner;
      final Activity a = coordinator.currentActivity;
      return a == null || AppUpdateManager.isCallActive(a) || coordinator.hasPendingWork();
    }
    case 1: {
      UpdateCoordinator coordinator = owner;
      final UpdatePrompter f = coordinator.fallbackUpdater;
      // Kind 1 returns false without side effects unless the store flag is set and the activity is
      // present, tracked, free of calls and without pending work.
      if (!coordinator.storeInstalled) return false;
      final Activity a = coordinator.currentActivity;
      if (a == null || !coordinator.trackedActivities.contains(a)
          || AppUpdateManager.isCallActive(coordinator.currentActivity)
          || coordinator.hasPendingWork()) return false;
      // Each true result repeats these steps: the flag is set, both updaters attach to the
      // activity, then the fallback check runs with false.
      coordinator.returnedFromStore = true;
      coordinator.updater.attachActivity(a);
      f.attachTo(a); f.check(false); return true;
    }
    default: {
      UpdateCoordinator coordinator = owner;
      final Activity a = coordinator.currentActivity;
      return a == null || AppUpdateManager.isCallActive(a) || coordinator.hasPendingWork();
    }
    } }
}
