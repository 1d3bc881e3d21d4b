/*
 * One click listener class serves the attendance screen's buttons, and the mode given at
 * construction picks the action. Most modes call into AttendanceActivity to switch panels, request
 * a permission by code, or open a confirmation or input dialog. Those dialogs' buttons are handled
 * by AttendanceDialogListener or CodeEntryClickListener, each with a mode of its own. Several
 * modes run an AttendanceHandler behind requireAccess. The default mode builds an attendance
 * record from the pending fix, attachment and nearby count, puts it at the front of the stored
 * list and then clears that pending state.
 */
package com.dw.communication;

import access.AccessLevel;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AttendanceClickListener2 implements View.OnClickListener {
    public final int mode;
    public final AttendanceActivity activity;

    public AttendanceClickListener2(AttendanceActivity attendanceActivity, int i) {
        this.mode = i;
        this.activity = attendanceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AttendanceActivity attendanceActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Acts as a toggle: a running location request is stopped, and the user goes back
                // to the sites panel. Otherwise permission code 7704 is requested, the same code
                // that case 18 uses.
                if (attendanceActivity.locationRequest != null) {
                    attendanceActivity.stopLocationRequest();
                    attendanceActivity.showSites();
                } else {
                    attendanceActivity.requestPermission(7704);
                }
                return;
            case 1:
                attendanceActivity.dismissPanels();
                attendanceActivity.showSites();
                return;
            case 2:
                // site must be set here, and its "server" flag chooses the warning text.
                new AlertDialog.Builder(attendanceActivity).setTitle("Delete site?")
                        .setMessage(attendanceActivity.site.optBoolean("server")
                        ? "This removes the site from this phone only. The company site stays on the server."
                        : "Codes from this site can no longer be confirmed on this phone.")
                        .setNegativeButton("Keep", null)
                        .setPositiveButton("Delete", new AttendanceDialogListener(attendanceActivity, 0)).show();
                return;
            case 3:
                attendanceActivity.finish();
                return;
            case 4:
                attendanceActivity.dismissPanels();
                attendanceActivity.showCheckIn();
                return;
            case 5:
                attendanceActivity.dismissPanels();
                attendanceActivity.showSites();
                return;
            case 6: {
                EditText nameInput = new EditText(attendanceActivity);
                nameInput.setHint("Site name, for example Chennai office");
                nameInput.setInputType(8193);
                LinearLayout layout = new LinearLayout(attendanceActivity);
                int padding = UiStyles.dp(attendanceActivity, 20);
                layout.setPadding(padding, 0, padding, 0);
                // LayoutParams(-1, -2) gives the input the full width and a height that wraps its
                // content. The padding sets only the left and right edges.
                layout.addView(nameInput, new LinearLayout.LayoutParams(-1, -2));
                new AlertDialog.Builder(attendanceActivity).setTitle("Add a site").setView(layout)
                        .setMessage("You can use your current position as the site centre (150 m area), so check-ins can be compared with it.")
                        .setNeutralButton("Without area", new CodeEntryClickListener(attendanceActivity, nameInput, 0))
                        .setPositiveButton("Use my position", new CodeEntryClickListener(attendanceActivity, nameInput, 1))
                        .setNegativeButton("Cancel", null).show();
                return;
            }
            case 7: {
                AttendanceHandler handler = new AttendanceHandler(attendanceActivity, 2);
                // Cases 7 to 9 run handler modes 2, 4 and 3 through ActivityCallbacks behind
                // AccessLevel(2). Case 11 passes its handler directly with AccessLevel(1).
                attendanceActivity.requireAccess(new AccessLevel(2), new ActivityCallbacks(attendanceActivity, handler));
                return;
            }
            case 8: {
                AttendanceHandler handler = new AttendanceHandler(attendanceActivity, 4);
                attendanceActivity.requireAccess(new AccessLevel(2), new ActivityCallbacks(attendanceActivity, handler));
                return;
            }
            case 9: {
                AttendanceHandler handler = new AttendanceHandler(attendanceActivity, 3);
                attendanceActivity.requireAccess(new AccessLevel(2), new ActivityCallbacks(attendanceActivity, handler));
                return;
            }
            case 10: {
                EditText codeInput = new EditText(attendanceActivity);
                codeInput.setHint("site/window/code from the record");
                LinearLayout layout = new LinearLayout(attendanceActivity);
                int padding = UiStyles.dp(attendanceActivity, 20);
                layout.setPadding(padding, 0, padding, 0);
                layout.addView(codeInput, new LinearLayout.LayoutParams(-1, -2));
                new AlertDialog.Builder(attendanceActivity).setTitle("Confirm a site code")
                        .setMessage("Paste the \"Site code\" value from a colleague's attendance message.")
                        .setView(layout).setNegativeButton("Close", null)
                        .setPositiveButton("Check", new CodeEntryClickListener(attendanceActivity, codeInput, 2)).show();
                return;
            }
            case 11:
                attendanceActivity.requireAccess(new AccessLevel(1), new AttendanceHandler(attendanceActivity, 5));
                return;
            case 12:
                new AlertDialog.Builder(attendanceActivity).setTitle("Clear attendance records?")
                        .setMessage("Records already sent to HR are not affected.").setNegativeButton("Keep", null)
                        .setPositiveButton("Clear", new AttendanceDialogListener(attendanceActivity, 1)).show();
                return;
            case 13:
                // The record type set here is what the default case later passes into the saved
                // record.
                attendanceActivity.recordType = "arrival";
                attendanceActivity.showCheckIn();
                return;
            case 14:
                attendanceActivity.recordType = "departure";
                attendanceActivity.showCheckIn();
                return;
            case 15:
                attendanceActivity.showRecords();
                return;
            case 16:
                attendanceActivity.requestPermission(7702);
                return;
            case 17:
                attendanceActivity.requestPermission(7703);
                return;
            case 18:
                // Same toggle as case 0, except that it returns to the check-in panel instead of
                // the sites panel.
                if (attendanceActivity.locationRequest != null) {
                    attendanceActivity.stopLocationRequest();
                    attendanceActivity.showCheckIn();
                } else {
                    attendanceActivity.requestPermission(7704);
                }
                return;
            default:
                try {
                    // The time is read once so that the stored record carries a single timestamp.
                    long currentTimeMillis = System.currentTimeMillis();
                    ChunkInfo fix = attendanceActivity.fix;
                    boolean inside;
                    // Without a fix the record is still built, with inside set to false.
                    if (fix != null && AttestationTokens.isCurrentWindow(fix, attendanceActivity.siteArea)) {
                        inside = true;
                    } else {
                        inside = false;
                    }
                    JSONObject record = AttestationTokens.toJson(attendanceActivity.recordType, attendanceActivity.fix,
                            inside, attendanceActivity.attachment, Math.max(0, attendanceActivity.nearbyCount),
                            currentTimeMillis, ZoneId.systemDefault());
                    JSONArray records = attendanceActivity.loadRecords();
                    // Newest record first, keeping at most 60 entries.
                    JSONArray updated = new JSONArray().put(record);
                    // For example, with 80 stored records the list becomes the new record plus the
                    // first 59 old ones, and older entries are dropped.
                    for (int i = 0; i < records.length() && updated.length() < 60; i++) {
                        updated.put(records.get(i));
                    }
                    attendanceActivity.prefs.edit().putString("records", updated.toString()).apply();
                    // Runs before the pending fields are reset, so the activity still sees the
                    // current fix and attachment.
                    attendanceActivity.onRecordSaved(record, inside);
                    // Pending state is cleared only after a successful save. On an exception the
                    // fix, attachment and nearby count stay, so the user can retry.
                    attendanceActivity.fix = null;
                    attendanceActivity.pendingLabel = null;
                    attendanceActivity.attachment = null;
                    attendanceActivity.nearbyCount = -1;
                    attendanceActivity.showCheckIn();
                } catch (Exception e) {
                    // Any failure in building, loading or writing ends here. The error is shown,
                    // and the stored list is left as it was unless the write itself had run.
                    attendanceActivity.showError("Could not save the record.");
                }
                return;
        }
    }
}
