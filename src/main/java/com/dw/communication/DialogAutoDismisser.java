/*
 * Watches one dialog and dismisses it once its activity is finishing or destroyed, or keepWaiting
 * turns false. run checks these conditions and, while all still hold, posts itself again on the
 * Handler every 250 ms. As activity lifecycle callbacks, it also dismisses on the owner's
 * destruction and rechecks at once when the owner resumes. dismiss runs only once: it removes
 * pending posts and unregisters from the activity's Application.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

/** Dismisses a dialog once its owning activity is gone or the wait condition no longer holds. */
public final class DialogAutoDismisser implements Runnable, Application.ActivityLifecycleCallbacks {
    public final Handler handler;
    public final Activity activity;
    public final Runnable onDismiss;
    public final Dialog dialog;
    public final BooleanSupplier keepWaiting;
    public boolean dismissed;

    public DialogAutoDismisser(Handler handler, Activity activity, Runnable onDismiss, Dialog dialog, BooleanSupplier keepWaiting) {
        this.handler = handler;
        this.activity = activity;
        this.onDismiss = onDismiss;
        this.dialog = dialog;
        this.keepWaiting = keepWaiting;
    }

    @Override public void onActivityDestroyed(Activity owner) {
        // Events from other activities are ignored.
        if (owner == activity) dismiss();
    }

    /** Rechecks immediately when the owning activity resumes. */
    @Override public void onActivityResumed(Activity resumed) {
        if (resumed == activity) {
            // Removing the pending post before the immediate check leaves only one polling loop
            // scheduled.
            handler.removeCallbacks(this);
            run();
        }
    }

    @Override public void onActivityCreated(Activity createdActivity, Bundle savedState) {}

    @Override public void onActivityStarted(Activity startedActivity) {}

    @Override public void onActivityPaused(Activity pausedActivity) {}

    @Override public void onActivityStopped(Activity stoppedActivity) {}

    @Override public void onActivitySaveInstanceState(Activity savedActivity, Bundle outState) {}

    /** Runs the dismiss callback, clears and dismisses the dialog, then stops the loop and unregisters. */
    public void dismiss() {
        if (dismissed) return;
        onDismiss.run();
        // The content views are cleared before dismissal. The null check covers a dialog with no
        // content view.
        ViewGroup dialogRoot = dialog.findViewById(android.R.id.content);
        if (dialogRoot != null) dialogRoot.removeAllViews();
        dialog.dismiss();
        // If onDismiss or dialog.dismiss called back into dismiss, that inner call already did the
        // cleanup, so it is not repeated here.
        if (dismissed) return;
        dismissed = true;
        handler.removeCallbacks(this);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    /** Repeater run by the handler; dismisses once the activity is gone or waiting should stop. */
    @Override
    public void run() {
        Activity currentActivity = activity;
        if (dismissed) return;
        // A RuntimeException from the activity checks or keepWaiting is ignored and falls through
        // to dismiss, so it stops the wait.
        try {
            // While the hosting activity is alive and waiting continues, keep rescheduling on the fixed interval.
            if (!currentActivity.isFinishing() && !currentActivity.isDestroyed() && keepWaiting.getAsBoolean()) {
                handler.postDelayed(this, 250L);
                return;
            }
        } catch (RuntimeException ignored) {
        }
        // Otherwise dismiss and stop the loop.
        dismiss();
    }
}
