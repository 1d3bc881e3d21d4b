/*
 * Takes one location fix, removes the activity's pending timeout runnable so it cannot fire after
 * a result has arrived, clears the activity's listener reference and hands the location to the
 * callback.
 */
package com.dw.communication;

import android.location.Location;
import android.location.LocationListener;

/** Cancels the pending location timeout and passes the received location on. */
public final class AttendanceLocationListener implements LocationListener {
    public final AttendanceActivity activity;
    public final DispatchRunnable2 timeoutRunnable;
    public final AttendanceHandler callback;

    public AttendanceLocationListener(
            AttendanceActivity activity,
            DispatchRunnable2 timeoutRunnable,
            AttendanceHandler callback) {
        this.activity = activity;
        this.timeoutRunnable = timeoutRunnable;
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location location) {
        activity.handler.removeCallbacks(timeoutRunnable);
        // Clearing the reference tells the activity that no listener is outstanding for this
        // request.
        activity.locationListener = null;
        callback.onLocation(location);
    }
}
