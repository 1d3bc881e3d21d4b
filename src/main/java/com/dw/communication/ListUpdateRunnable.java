/*
 * Refreshes a CatchUpDialog's action requests. Kind 0 loads them and hands the result to the UI
 * thread, and any other kind shows the failure state there.
 */
package com.dw.communication;

import android.app.Activity;
import android.widget.TextView;

import androidx.lifecycle.f0_2;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ListUpdateRunnable implements Runnable {
    public final int kind;
    public final CatchUpDialog owner;

    public ListUpdateRunnable(CatchUpDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CatchUpDialog builder = owner;
                Activity activity = builder.activity;
                try {
                    // The load runs on the calling thread, and the parsed list and pageFull flag
                    // go to f0_2 through runOnUiThread. Any Exception from loading or parsing
                    // posts kind 1 instead.
                    JSONObject records = builder.requestsCallback.loadActionRequests();
                    ArrayList json = AppPrefs.parseActionRequests(builder.userId, records);
                    boolean pandaEnabled = records.optBoolean("pageFull");
                    activity.runOnUiThread(new f0_2(builder, json, pandaEnabled, 2));
                }
                catch (Exception error) {
                    activity.runOnUiThread(new ListUpdateRunnable(builder, 1));
                }
                return;
            }
            default: {
                CatchUpDialog dialog = owner;
                // Does nothing once the dialog can no longer continue. The message depends on
                // whether any request rows are already shown, and resetting requested while
                // re-enabling the button lets the user refresh again.
                if (!dialog.canContinue()) return;
                TextView textView = dialog.statusText;
                StringTranslateFunction stringTranslateFunction = dialog.strings;
                String string = dialog.requestList.getChildCount() == 0 ? "Action requests unavailable. Try refreshing when connected." : "Refresh unavailable. Previously loaded requests may be outdated.";
                textView.setText(stringTranslateFunction.activity.localize(string));
                dialog.requested = false;
                dialog.refreshButton.setEnabled(true);
                return;
            }
        }
    }
}
