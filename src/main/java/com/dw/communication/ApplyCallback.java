package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * The confirming button or picked item of a small dialog. kind selects what target and argument
 * are:
 * 0 ReminderDialog and the reminder to cancel,
 * 1 AttendanceActivity and the attendance row to send to HR by hand,
 * 2 a JsonResultCallback and the companies offered, one of which was picked,
 * 6 SpaceView and the action to run once unsaved settings are discarded,
 * 12 the EditText and the writing analysis whose corrected text replaces it,
 * 13 MainActivity and the peer models and packs found, one of which was picked: its details (DispatchRunnable 22) offer its download.
 */
public final class ApplyCallback implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public ApplyCallback(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((ReminderDialog) target).performAction("cancel", (JSONObject) argument);
                return;
            case 1:
                ((AttendanceActivity) target).shareRecord((JSONObject) argument);
                return;
            case 2: {
                // "which" is the index of the picked name, in the order of the company list.
                List<?> companies = (List<?>) argument;
                if (which >= 0 && which < companies.size()) {
                    ((JsonResultCallback) target).onResult((JSONObject) companies.get(which));
                }
                return;
            }
            case 6: {
                SpaceView view = (SpaceView) target;
                // The edits are dropped before the action, so it does not ask again.
                view.dirty = false;
                ((Runnable) argument).run();
                return;
            }
            case 12: {
                EditText input = (EditText) target;
                String corrected = ((Payload) argument).body;
                input.setText(corrected);
                input.setSelection(input.getText().length());
                return;
            }
            case 13: {
                List<?> found = (List<?>) argument;
                if (which >= 0 && which < found.size()) {
                    new DispatchRunnable(target, found.get(which), 22).run();
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown dialog action " + kind);
        }
    }

    /**
     * Shows a progress dialog for the picked peer item and runs the download on its own thread;
     * BackgroundTask3 kind 1 reports progress and the result into that dialog.
     */
    public static void startPeerDownload(MainActivity activity, PeerModelInfo item) {
        LinearLayout content = activity.createColumnLayout();
        int padding = activity.dpToPx(18);
        content.setPadding(padding, activity.dpToPx(8), padding, 0);
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
        TextView statusView = activity.createTextView(activity.localize("Connecting to the peer..."), 14,
                activity.mutedColor, 0);
        content.addView(statusView, new LinearLayout.LayoutParams(-1, -2));
        AlertDialog progressDialog = new AlertDialog.Builder(activity)
                .setTitle(item.displayName)
                .setView(content)
                .setNegativeButton(activity.localize("Close"), null)
                .show();
        new Thread(new BackgroundTask3(activity, item, progressBar, statusView, progressDialog, 1),
                "eagle-peer-download").start();
    }
}
