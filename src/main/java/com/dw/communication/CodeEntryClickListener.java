/*
 * Handles the positive button of the attendance activity's code-entry dialogs, with the mode fixed
 * per dialog. Mode 0 submits the typed code, and mode 1 stores the typed site name and then asks
 * for a permission. Any other mode checks a code of the form siteId/timeSlot/code against the
 * sites saved on this phone. It recomputes the code with AttestationTokens for the given slot and
 * its two neighbours, then shows the outcome in an alert.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CodeEntryClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final AttendanceActivity activity;

    public final EditText codeField;

    public CodeEntryClickListener(AttendanceActivity activity, EditText codeField, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.codeField = codeField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                activity.submitCode(codeField.getText().toString(), null);
                return;
            case 1:
                // The typed name is kept on the activity, because requestPermission takes only the
                // request code.
                activity.pendingSiteName = codeField.getText().toString();
                activity.requestPermission(7705);
                return;
            default:
                {
                    // Expected format: siteId/timeSlot/code
                    String[] parts = codeField.getText().toString().trim().split("/");
                    // Default outcome, shown when the input does not split into three parts, no
                    // saved site has that id, or no site produces a match in the exact slot.
                    String message = "This code was not issued by a site on this phone.";
                    // String.split drops trailing empty parts, so "a/5/c/" still counts as three
                    // parts, while "a//5/c" gives four and is rejected.
                    if (parts.length == 3) {
                        JSONArray sites = activity.loadSites();
                        for (int index = 0; index < sites.length(); index++) {
                            JSONObject site = sites.optJSONObject(index);
                            // Only sites whose id equals the first part are checked; if several
                            // saved sites share that id, each is tried in turn.
                            if (site == null || !site.optString("id").equals(parts[0])) {
                                continue;
                            }
                            long slot;
                            byte[] key;
                            try {
                                slot = Long.parseLong(parts[1]);
                                key = AttendanceActivity.decodeKey(site.optString("key"));
                            } catch (NumberFormatException e) {
                                // A slot that is not a whole number skips this site, and the loop
                                // moves on to the next one.
                                continue;
                            }
                            String siteId = parts[0];
                            String code = parts[2];
                            if (!AttestationTokens.hexId8Pattern.matcher(code).matches()) {
                                // A code that fails the pattern is skipped before any HMAC is
                                // computed.
                                continue;
                            }
                            try {
                                // A match in a neighbouring slot ends the search without marking the code valid
                                for (long candidate = slot - 1L; candidate <= slot + 1L; candidate++) {
                                    if (AttestationTokens.hmacCode(candidate, siteId, key).equals(code)) {
                                        // Example: slot 100 tries candidates 99, 100 and 101, but
                                        // only a match at 100 gives the valid message, with the
                                        // time taken as 100 times 30000 ms after the epoch.
                                        if (candidate == slot) {
                                            message = "Valid code for " + site.optString("name") + ", shown at "
                                                    + DateFormat.getDateTimeInstance()
                                                    .format(new Date(slot * 30000L)) + ".";
                                        }
                                        break;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // The code cannot be checked against this site
                            }
                        }
                    }
                    // The OK button has no listener, so pressing it only closes the alert.
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
                    return;
                }
        }
    }
}
