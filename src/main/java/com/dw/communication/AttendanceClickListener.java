/*
 * Click handler for attendance entries: kind 0 stores the payload as the activity's current site
 * and shows it, and any other kind shares the payload as a record.
 */
package com.dw.communication;

import android.view.View;

import org.json.JSONObject;

public final class AttendanceClickListener implements View.OnClickListener {
    public final int kind;
    public final AttendanceActivity activity;
    public final JSONObject payload;

    public AttendanceClickListener(AttendanceActivity activity, JSONObject payload, int kind) {
        this.kind = kind; this.activity = activity; this.payload = payload;
    }

    @Override
    public final void onClick(View ignored) { switch (kind) {
        case 0: activity.site = payload; activity.showSite(); break;
        default: activity.shareRecord(payload);
    }}
}
