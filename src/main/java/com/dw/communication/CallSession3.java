/*
 * Consumer that handles one of two asynchronous results, selected by kind. Kind 0 receives a
 * Location for AttendanceActivity: it cancels the pending dispatch runnable and clears the cancel
 * handle before using the fix. Any other kind receives a Uri for MainActivity and forwards it to
 * the stored consumer only while the same session is still current.
 */
package com.dw.communication;

import android.location.Location;
import android.net.Uri;

import java.util.function.Consumer;

public final class CallSession3 implements Consumer {
    public final int kind;
    public final BaseActivity owner;
    public final Object first;
    public final Object second;

    public CallSession3(BaseActivity baseThemeActivity, Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = baseThemeActivity;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void accept(Object obj) {
        DispatchRunnable2 dispatchRunnable2;
        int i = this.kind;
        AttendanceActivity attendanceActivity;
        if (i != 0) {
            MainActivity mainActivity = (MainActivity) this.owner;
            Session session = (Session) this.first;
            final Consumer consumer = (Consumer) this.second;
            Uri uri = (Uri) obj;
            // The Uri is dropped if the session has changed or the activity is finishing or
            // destroyed, so a stale result never reaches the consumer.
            if (mainActivity.currentSession == session && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                consumer.accept(uri);
            }
        } else {
            attendanceActivity = (AttendanceActivity) this.owner;
            dispatchRunnable2 = (DispatchRunnable2) this.first;
            final AttendanceHandler attendanceHandler = (AttendanceHandler) this.second;
            Location location = (Location) obj;
            // Removing the posted runnable stops it from also firing now that a result, or a null,
            // has arrived.
            attendanceActivity.handler.removeCallbacks(dispatchRunnable2);
            attendanceActivity.locationCancel = null;
            if (location == null) {
                attendanceActivity.locationStatus = "Could not get a location fix.";
                // A null fix always records the status text. The UI is refreshed here only when
                // neither a site nor a pending site name is set.
                if (attendanceActivity.site == null && attendanceActivity.pendingSiteName == null) {
                    attendanceActivity.refreshUi();
                }
            } else {
                attendanceHandler.onLocation(location);
            }
        }
    }
}
