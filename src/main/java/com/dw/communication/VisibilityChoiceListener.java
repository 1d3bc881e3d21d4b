/*
 * Handles the confirm click of a "who can find you" choice. It takes the tag of the checked radio
 * button, passes it to the BackupWriter, marks the prompt seen when remember is false, dismisses
 * the stored dialog and runs the follow-up action.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

/** Stores the checked visibility option, then closes the dialog and runs the follow-up action. */
public final class VisibilityChoiceListener implements View.OnClickListener {
    public final RadioGroup group;
    public final TextView errorView;
    public final BackupWriter filter;
    public final boolean remember;
    public final Activity activity;
    /**
     * One-element holder read at click time, so the dialog can be stored there after this listener
     * is built.
     */
    public final AlertDialog[] dialogs;
    public final Runnable onDone;

    public VisibilityChoiceListener(
            RadioGroup group,
            TextView errorView,
            BackupWriter filter,
            boolean remember,
            Activity activity,
            AlertDialog[] dialogs,
            Runnable onDone) {
        this.group = group;
        this.errorView = errorView;
        this.filter = filter;
        this.remember = remember;
        this.activity = activity;
        this.dialogs = dialogs;
        this.onDone = onDone;
    }

    @Override
    public final void onClick(View view) {
        // With nothing checked, the id is NO_ID and findViewById returns null; the error is shown
        // and the dialog stays open.
        View selected = group.findViewById(group.getCheckedRadioButtonId());
        if (selected == null) {
            errorView.setText("Choose who can find you.");
            return;
        }
        // The tag is turned into text with String.valueOf, so a missing tag is passed on as
        // "null".
        String value = String.valueOf(selected.getTag());
        filter.accepts(value);
        if (!remember) AppPrefs.markPromptSeen(activity);
        Dialog dialog = dialogs[0];
        // An empty holder slot is skipped, and onDone still runs.
        if (dialog != null) dialog.dismiss();
        if (onDone != null) onDone.run();
    }
}
