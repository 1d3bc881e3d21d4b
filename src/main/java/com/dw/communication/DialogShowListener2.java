/*
 * Wires a positive-button click handler once an AlertDialog is shown, for one of two dialog forms.
 * Which form applies depends on the constructor that built the listener. The fields are shared
 * untyped slots: each constructor fills them with different views or values and records its form
 * in mode. onShow then casts each slot back to the type that constructor stored. Giving the button
 * its own View.OnClickListener replaces the dialog's default button handling, so the dialog no
 * longer closes by itself when the button is pressed.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;


import java.util.ArrayList;
import java.util.function.Function;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    /**
     * 0 means the form built from inputs, spinners and checkboxes; 1 means the form built from
     * layouts, lists and a mapper. Any value other than 0 takes the second branch of onShow.
     */
    public final int mode;
    public final AlertDialog dialog;
    /**
     * Holds the MainActivity in form 0 and the container LinearLayout in form 1. KeyEvent.Callback
     * is a type that both Activity and View implement, which lets one slot hold either.
     */
    public final KeyEvent.Callback host;
    /**
     * The slot names here and below do not describe what each form puts in them. Check both
     * constructors before changing any cast in onShow, because a slot cast to the wrong type
     * throws ClassCastException.
     */
    public final Object firstField;
    public final View secondField;
    public final Object thirdField;
    public final Object fourthField;
    public final ViewGroup firstPicker;
    public final Object secondPicker;
    public final Object thirdPicker;
    public final KeyEvent.Callback firstOption;
    public final Object secondOption;
    public final Object thirdOption;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                {
                    MainActivity activity = (MainActivity) this.host;
                    AlertDialog dialog = this.dialog;
                    EditText firstInput = (EditText) this.firstField;
                    EditText secondInput = (EditText) this.secondField;
                    Spinner firstSpinner = (Spinner) this.firstPicker;
                    Spinner secondSpinner = (Spinner) this.secondPicker;
                    Spinner thirdSpinner = (Spinner) this.thirdPicker;
                    EditText thirdInput = (EditText) this.thirdField;
                    CheckBox firstBox = (CheckBox) this.firstOption;
                    EditText fourthInput = (EditText) this.fourthField;
                    CheckBox secondBox = (CheckBox) this.secondOption;
                    CheckBox thirdBox = (CheckBox) this.thirdOption;
                    boolean paused = MainActivity.previewsPaused;
                    // -1 is the positive button. The listener gets every input view, so it reads
                    // their values at click time rather than when the dialog was built.
                    dialog.getButton(-1).setOnClickListener(new BroadcastSendClickListener(dialog, firstBox, secondBox, thirdBox, firstInput, secondInput, thirdInput, fourthInput, firstSpinner, secondSpinner, thirdSpinner, activity));
                    return;
                }
            default:
                {
                    AlertDialog dialog = this.dialog;
                    LinearLayout container = (LinearLayout) this.host;
                    ArrayList firstList = (ArrayList) this.firstField;
                    LinearLayout firstRow = (LinearLayout) this.secondField;
                    ArrayList secondList = (ArrayList) this.thirdField;
                    ArrayList thirdList = (ArrayList) this.fourthField;
                    LinearLayout secondRow = (LinearLayout) this.firstPicker;
                    String label = (String) this.secondPicker;
                    CompanyEditHandler choice = (CompanyEditHandler) this.thirdPicker;
                    Activity activity = (Activity) this.firstOption;
                    ConnectionPool settings = (ConnectionPool) this.secondOption;
                    Function mapper = (Function) this.thirdOption;
                    // The slots map back to arguments out of order: the container was stored as
                    // host, and the two rows as secondField and firstPicker.
                    dialog.getButton(-1).setOnClickListener(new ActionClickListener7(activity, dialog, container, firstRow, secondRow, settings, choice, label, firstList, secondList, thirdList, mapper));
                    return;
                }
        }
    }

    /**
     * Form 0: the positive button will be handled by BroadcastSendClickListener with these inputs,
     * spinners and checkboxes.
     */
    public DialogShowListener2(AlertDialog dialog, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, EditText firstInput, EditText secondInput, EditText thirdInput, EditText fourthInput, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner, MainActivity activity) {
        this.mode = 0;
        this.host = activity;
        this.dialog = dialog;
        this.firstField = firstInput;
        this.secondField = secondInput;
        this.firstPicker = firstSpinner;
        this.secondPicker = secondSpinner;
        this.thirdPicker = thirdSpinner;
        this.thirdField = thirdInput;
        this.firstOption = firstBox;
        this.fourthField = fourthInput;
        this.secondOption = secondBox;
        this.thirdOption = thirdBox;
    }

    /**
     * Form 1: the activity goes into a slot typed KeyEvent.Callback and the String label into
     * secondPicker. onShow restores both by cast.
     */
    public DialogShowListener2(Activity activity, AlertDialog dialog, LinearLayout container, LinearLayout firstRow, LinearLayout secondRow, ConnectionPool settings, CompanyEditHandler choice, String label, ArrayList firstList, ArrayList secondList, ArrayList thirdList, Function mapper) {
        this.mode = 1;
        this.dialog = dialog;
        this.host = container;
        this.firstField = firstList;
        this.secondField = firstRow;
        this.thirdField = secondList;
        this.fourthField = thirdList;
        this.firstPicker = secondRow;
        this.secondPicker = label;
        this.thirdPicker = choice;
        this.firstOption = activity;
        this.secondOption = settings;
        this.thirdOption = mapper;
    }
}
