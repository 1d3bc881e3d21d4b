package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Carries every form widget and piece of state to the positive button once the dialog exists,
 * because getButton returns a button only after the dialog is shown.
 */
public final class DialogShowListener10 implements DialogInterface.OnShowListener {

    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String[] choices;
    public final Spinner spinner;
    public final EditText nameInput;
    public final ChoiceListLayout optionListView;
    public final QuestionDraft account;
    public final FormState formDraft;
    public final boolean enabled;
    public final EditText urlInput;
    public final EditText noteInput;
    public final CheckBox checkBox;
    public final QuestionExtrasView imageAttachmentState;
    public final int position;
    public final QuestionDraft secondAccount;

    /**
     * The argument order is not the field order. Position comes first and the choices array last,
     * matching QuestionSaveListener's constructor, so callers must follow this order exactly.
     */
    public DialogShowListener10(int position, AlertDialog alertDialog, CheckBox checkBox, EditText editText, EditText editText2, EditText editText3, Spinner spinner, ChoiceListLayout optionListView, QuestionExtrasView imageAttachmentState, FormState formDraft, QuestionDraft account, QuestionDraft secondAccount, MainActivity mainActivity, boolean enabled, String[] strArr) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.choices = strArr;
        this.spinner = spinner;
        this.nameInput = editText;
        this.optionListView = optionListView;
        this.account = account;
        this.formDraft = formDraft;
        this.enabled = enabled;
        this.urlInput = editText2;
        this.noteInput = editText3;
        this.checkBox = checkBox;
        this.imageAttachmentState = imageAttachmentState;
        this.position = position;
        this.secondAccount = secondAccount;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        String[] strArr = this.choices;
        Spinner spinner = this.spinner;
        EditText editText = this.nameInput;
        ChoiceListLayout optionListView = this.optionListView;
        QuestionDraft account = this.account;
        FormState formDraft = this.formDraft;
        boolean enabled = this.enabled;
        EditText editText2 = this.urlInput;
        EditText editText3 = this.noteInput;
        CheckBox checkBox = this.checkBox;
        QuestionExtrasView imageAttachmentState = this.imageAttachmentState;
        int position = this.position;
        QuestionDraft secondAccount = this.secondAccount;
        // -1 is BUTTON_POSITIVE. This listener replaces the default dismiss, so the dialog stays
        // open until QuestionSaveListener closes it.
        alertDialog.getButton(-1).setOnClickListener(new QuestionSaveListener(position, alertDialog, checkBox, editText, editText2, editText3, spinner, optionListView, imageAttachmentState, formDraft, account, secondAccount, mainActivity, enabled, strArr));
    }
}
