/*
 * Wires the dialog's positive button once the AlertDialog is shown, because AlertDialog.getButton
 * only returns a button after the dialog has been created. The constructor captures the dialog,
 * input field, two spinners, progress bar, status text, activity and two string arrays. onShow
 * passes all of them to a DialogButtonClick, so the click handler can read the inputs and update
 * the progress and status views.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

public final class DialogShowListener7 implements DialogInterface.OnShowListener
{
  public final MainActivity activity;
  public final AlertDialog dialog;
  public final EditText input;
  public final String[] options;
  public final Spinner spinner;
  public final String[] values;
  public final Spinner secondSpinner;
  public final ProgressBar progress;
  public final TextView status;

  public DialogShowListener7(AlertDialog dialog, EditText input, ProgressBar progress, Spinner spinner, Spinner secondSpinner, TextView status, MainActivity activity, String[] options, String[] values){this.activity=activity; this.dialog=dialog; this.input=input; this.options=options; this.spinner=spinner; this.values=values; this.secondSpinner=secondSpinner; this.progress=progress; this.status=status;}
  /**
   * Setting the button's own click listener here replaces the builder's handler, so a tap reaches
   * DialogButtonClick instead of the default path that dismisses the dialog on its own.
   */
  @Override public final void onShow(DialogInterface dialogInterface){MainActivity activity=this.activity; AlertDialog dialog=this.dialog; EditText input=this.input; String[] options=this.options; Spinner spinner=this.spinner; String[] values=this.values; Spinner secondSpinner=this.secondSpinner; ProgressBar progress=this.progress; TextView status=this.status; boolean previewsPaused=MainActivity.previewsPaused;
dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonClick(dialog,input,progress,spinner,secondSpinner,status,activity,options,values));}
}
