/*
 * Applies a menu choice to one question in the form builder. It runs the refresh action, then
 * duplicates, moves or removes the question at the stored index. It then dismisses the dialog and
 * redraws the builder from the changed form state.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.UUID;

public final class QuestionMenuListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SettingsSaveTask refreshAction;
    public final FormState questionnaire;
    public final int index;
    public final ArrayList options;
    public final AlertDialog dialog;

    public QuestionMenuListener(MainActivity mainActivity, SettingsSaveTask RefreshAction, FormState FormState, int i, ArrayList arrayList, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.refreshAction = RefreshAction;
        this.questionnaire = FormState;
        this.index = i;
        this.options = arrayList;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface indicator, int which) {
        MainActivity host = this.activity;
        SettingsSaveTask rebuildForm = this.refreshAction;
        FormState session = this.questionnaire;
        int position = this.index;
        ArrayList menu = this.options;
        Dialog anchor = this.dialog;
        // Runs first, before the question list is read.
        rebuildForm.run();
        ArrayList<QuestionDraft> questions = (ArrayList<QuestionDraft>) session.fields;
        QuestionDraft current = questions.get(position);
        // The label is looked up in options by position. Any label other than the three matched
        // below removes the question.
        String option = (String) menu.get(which);
        if ("Duplicate question".equals(option)) {
            QuestionDraft duplicate = MainActivity.copyForm(current);
            // The copy gets a new random id with a "q" prefix and is inserted right after the
            // original.
            duplicate.id = "q" + UUID.randomUUID().toString();
            questions.add(position + 1, duplicate);
        } else if ("Move up".equals(option)) {
            AppPrefs.moveItem(questions, position, -1);
        } else if ("Move down".equals(option)) {
            AppPrefs.moveItem(questions, position, 1);
        } else {
            // Removing also drops the draft's entries from the view and listener maps.
            questions.remove(position);
            session.viewsByKey.remove(current);
            session.listenersByKey.remove(current);
        }
        anchor.dismiss();
        host.showFormBuilder(session);
    }
}
