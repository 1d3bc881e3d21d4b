/*
 * Ties a people-search dialog to the lifecycle of one MainActivity instance and ignores events
 * from any other activity. When that activity stops, the dialog is dismissed if restoreEnabled is
 * false. Otherwise it is frozen: it is marked blocked, its results and paging are cleared, its
 * controls are disabled and any open alert is closed. On the next resume the frozen state is
 * undone and a fresh search runs, unless canResume returns false, in which case the dialog is
 * dismissed. Destroying the activity dismisses the dialog.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import java.util.function.BooleanSupplier;

public final class ActivityVisibilityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final PeopleSearchDialog controller;
    public final MainActivity activity;
    public final boolean restoreEnabled;
    /**
     * Checked on each resume; returning false ends the dialog instead of restoring it.
     */
    public final BooleanSupplier canResume;

    public ActivityVisibilityCallbacks(
            PeopleSearchDialog controller,
            MainActivity activity,
            boolean restoreEnabled,
            BooleanSupplier canResume) {
        this.controller = controller;
        this.activity = activity;
        this.restoreEnabled = restoreEnabled;
        this.canResume = canResume;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Identity comparison, so another instance of the same activity class is ignored; a
        // dismissed controller is left alone so it is not revived.
        if (activity != this.activity || controller.dismissed) {
            return;
        }
        if (!canResume.getAsBoolean()) {
            controller.dismiss();
            return;
        }
        if (!restoreEnabled) {
            return;
        }
        controller.blocked = false;
        PeopleSearchDialog.setEnabledRecursive(controller.filterContainer, true);
        controller.loadMoreButton.setEnabled(true);
        controller.refreshButton.setEnabled(true);
        // The visibility switch and QR button come back enabled only for admins, while the other
        // controls are re-enabled for everyone.
        controller.visibleSwitch.setEnabled(controller.isAdmin);
        controller.createQrButton.setEnabled(controller.isAdmin);
        // Results were cleared on stop, so a new search is needed to repopulate the list.
        controller.search(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        if (!restoreEnabled) {
            controller.dismiss();
            return;
        }
        controller.blocked = true;
        // After this increment, any id captured by a request started before the stop no longer
        // equals the current requestId.
        controller.requestId++;
        controller.requestPending = false;
        controller.statusText.setText("");
        controller.pageState.reset();
        controller.resultsList.removeAllViews();
        controller.loadMoreButton.setVisibility(View.GONE);
        PeopleSearchDialog.setEnabledRecursive(controller.filterContainer, false);
        controller.loadMoreButton.setEnabled(false);
        controller.refreshButton.setEnabled(false);
        // alertDialog is null when no alert is open, so it is read into a local and checked first.
        Dialog dialog = controller.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            controller.dismiss();
        }
    }
}
