/*
 * Routes server JSON results and location fixes to AttendanceActivity, with the kind fixed at
 * construction choosing the branch in both callbacks. Kinds 2 and 3 wrap the result in an
 * AttendanceRequest and pass it through requireAccess with a follow-up callback. Kind 4 asks for a
 * company site name, and kind 5 lists the user's attendance records. Any other kind passes the
 * returned CSV to a save-document picker. For locations, kind 0 applies the fix and every other
 * kind saves a site at that position.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Handles server results and location fixes for AttendanceActivity; kind selects the action.
public final class AttendanceHandler implements AttendanceCallback, JsonResultCallback {
    public final int kind;
    public final AttendanceActivity activity;

    public AttendanceHandler(AttendanceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public void onResult(JSONObject obj) {
        AttendanceActivity a = activity;
        switch (kind) {
            case 2: a.requireAccess(new AttendanceRequest(obj, 0),
                             new SiteResultCallback(a, obj, 1)); return;
            // The follow-up handler gets kind 6, which has no case of its own, so a result it
            // receives falls to the default branch and starts a CSV export.
            case 3: a.requireAccess(new AttendanceRequest(obj, 1),
                             new AttendanceHandler(a, 6)); return;
            case 4: {
                EditText text = new EditText(a);
                text.setHint("Site name, for example Chennai office");
                text.setInputType(8193);
                LinearLayout layout = new LinearLayout(a);
                int pad = UiStyles.dp(a, 20);
                layout.setPadding(pad, 0, pad, 0);
                layout.addView(text, new LinearLayout.LayoutParams(-1, -2));
                // The two listeners take the same arguments in opposite order, which picks a
                // different AttendanceDialogClickListener constructor for each button, so keep the
                // order when editing.
                new AlertDialog.Builder(a).setTitle("Company site for " + obj.optString("name")).setView(layout)
                        .setMessage("The Eagle server keeps this site's signing key and checks every code staff scan. You can use your current position as the site centre (150 m area).")
                        .setNeutralButton("Without area", new AttendanceDialogClickListener(a, obj, text))
                        .setPositiveButton("Use my position", new AttendanceDialogClickListener(a, text, obj))
                        .setNegativeButton("Cancel", null).show();
                return;
            }
            case 5: {
                JSONArray records = obj.optJSONArray("records");
                StringBuilder builder = new StringBuilder();
                // A missing records array skips the loop and leaves the builder empty, which
                // selects the "No check-ins" message below.
                for (int index = 0; records != null && index < records.length(); index++) {
                    JSONObject record = records.optJSONObject(index);
                    builder.append("departure".equals(record.optString("kind")) ? "Departure \u00b7 "
                            : "Arrival \u00b7 ");
                    builder.append(record.optString("site"));
                    builder.append('\n');
                    // Replacing T with a space separates date and time. The regex then drops
                    // everything from the first dot or the first plus sign, so a value with a
                    // fractional second and a plus offset keeps only its date and
                    // seconds-precision time.
                    String at = record.optString("at").replace('T', ' ');
                    String review = "";
                    // keep only date and time, without fraction or offset
                    builder.append(at.replaceAll("\\..*|\\+.*", ""));
                    builder.append(" UTC \u00b7 ");
                    builder.append(record.optString("level"));
                    // Only a status of exactly "flagged" adds the HR review note. Any other or
                    // missing status appends an empty string.
                    if ("flagged".equals(record.optString("status"))) {
                        review = " \u00b7 for HR review";
                    }
                    builder.append(review);
                    builder.append("\n\n");
                }
                new AlertDialog.Builder(a).setTitle("My attendance on the server")
                        .setMessage(builder.length() == 0 ? "No check-ins on the server yet."
                        : builder.toString().trim()).setPositiveButton("OK", null).show();
                return;
            }
            default: {
                // The CSV waits in pendingCsv while the picker is open. The picker's result
                // returns to the activity under request code 7706.
                a.pendingCsv = obj.optString("csv");
                a.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE").setType("text/csv")
                        .putExtra("android.intent.extra.TITLE",
                        "attendance-" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()) + ".csv"),
                        7706);
                return;
            }
        }
    }

    public void onLocation(android.location.Location loc) {
        switch (kind) {
            case 0: AttendanceActivity.applyLocationFix(activity, loc); break;
            default: AttendanceActivity.saveSiteWithLocation(activity, loc); break;
        }
    }
}
