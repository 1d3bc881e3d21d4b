/*
 * Handles a dialog button on the attendance screen in one of two ways. It either submits a record
 * right away, or parks the record on the activity and asks for a permission first. The
 * constructor's argument order picks the mode, and the site text is read from the EditText only
 * when the button is clicked.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;

public final class AttendanceDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final AttendanceActivity activity;
    public final EditText siteInput;
    public final JSONObject submitted;

    /**
     * Passing the record before the EditText selects mode 0, which submits immediately.
     */
    public AttendanceDialogClickListener(AttendanceActivity attendanceActivity, JSONObject jSONObject, EditText editText) {
        this.type = 0;
        this.activity = attendanceActivity;
        this.submitted = jSONObject;
        this.siteInput = editText;
    }

    /**
     * Passing the EditText before the record selects mode 1, the permission-first path.
     */
    public AttendanceDialogClickListener(AttendanceActivity attendanceActivity, EditText editText, JSONObject jSONObject) {
        this.type = 1;
        this.activity = attendanceActivity;
        this.siteInput = editText;
        this.submitted = jSONObject;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                int i2 = AttendanceActivity.NONE_CODE;
                this.activity.submitRecord(this.submitted, this.siteInput.getText().toString(), null);
                return;
            default:
                int i3 = AttendanceActivity.NONE_CODE;
                // The pending site and record are stored before requestPermission, so both already
                // sit on the activity when that call runs.
                this.activity.pendingSiteName = this.siteInput.getText().toString();
                this.activity.pendingRecord = this.submitted;
                this.activity.requestPermission(7705);
                return;
        }
    }
}
