/*
 * Runs one of two confirmation actions for an AttendanceActivity, chosen by the kind fixed at
 * construction. Kind 0 removes the activity's current site from the stored "sites" list, stops
 * Bluetooth and location, and shows the site list again. Any other kind deletes the stored
 * "records" entry and refreshes the UI.
 */
package com.dw.communication;

import android.content.DialogInterface;

import org.json.JSONArray;

public final class AttendanceDialogListener
        implements DialogInterface.OnClickListener {
    public final int kind;
    public final AttendanceActivity activity;

    public AttendanceDialogListener(
            AttendanceActivity activity,
            int kind
    ) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0 -> {
                int current = AttendanceActivity.NONE_CODE;
                JSONArray sites = activity.loadSites(), remaining = new JSONArray();
                // Rebuilds the list, keeping each entry whose "id" differs from the current
                // site's, so every entry sharing that id is dropped.
                for (int i = 0; i < sites.length(); i++)
                    if (!activity.site.optString("id").equals(sites.optJSONObject(i).optString("id")))
                        remaining.put(sites.opt(i));
                // apply() commits to memory at once and writes to disk in the background, so
                // showSites below already reads the shortened list.
                activity.prefs.edit().putString("sites", remaining.toString()).apply();
                activity.stopBluetoothAndLocation();
                activity.showSites();
            }
            default -> {
                activity.prefs.edit().remove("records").apply();
                activity.refreshUi();
            }
        }
    }
}
