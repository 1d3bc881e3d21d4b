/*
 * Dialog button handler that asks for fine and coarse location in one request, passing its stored
 * request code so AttendanceActivity can match the result in onRequestPermissionsResult.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    public final int requestCode;
    public final AttendanceActivity activity;

    public LocationPermissionClickListener(AttendanceActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        activity.requestPermissions(permissions, requestCode);
    }
}
