/*
 * Handles clicks on the document recovery screen, with the action chosen by kind. Kind 0 closes
 * the screen, and kind 1 asks whether to keep a local copy, with an opt-in checkbox for
 * colleagues' requests. Kinds 2 and 3 run recovery tasks in different modes, and any other kind
 * confirms removing the local copy. Dialog choices continue through PositiveClickListener and
 * ConfirmClickListener, which both receive the activity.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

public final class RecoveryClickListener implements View.OnClickListener{
    public final int kind; // 0:Button.finish
@Override public void onClick(View view){switch(kind){
    case 0:{
activity.finish();
break;
}
    case 1:{
// The checkbox itself goes to the positive listener, so its state can be read once the user taps
// Choose file.
android.widget.CheckBox configHistoryVisibility=new android.widget.CheckBox(activity);
configHistoryVisibility.setText("Colleagues in this chat may request a copy from me");
int spacing=UiStyles.dp(activity,20);
// Half the horizontal spacing goes above the checkbox to separate it from the dialog message.
configHistoryVisibility.setPadding(0,spacing/2,0,0);
android.widget.LinearLayout dialogContent=new android.widget.LinearLayout(activity);
dialogContent.setPadding(spacing,0,spacing,0);
dialogContent.addView(configHistoryVisibility);
new android.app.AlertDialog.Builder(activity)
.setTitle("Keep a copy on this phone?")
.setMessage("Choose the file you received in this chat. Eagle keeps it only if it exactly matches the original document.")
.setView(dialogContent).setNegativeButton("Cancel", null)
.setPositiveButton("Choose file", new PositiveClickListener(activity,configHistoryVisibility,4)).show();
break;
}
    case 2:{
activity.runTask(new RecoveryTask(activity,2));
break;
}
    case 3:{
activity.runTask(new RecoveryTask(activity,0));
break;
}
    default:{
// Keep just closes the dialog; only Remove reaches the confirm listener.
new AlertDialog.Builder(activity).setTitle("Remove local copy?")
   .setMessage("Colleagues will no longer be able to recover this document from you.")
   .setNegativeButton("Keep", null).setPositiveButton("Remove", new ConfirmClickListener(activity,1)).show();
}
}}
public final DocumentRecoveryActivity activity;
public RecoveryClickListener(DocumentRecoveryActivity instRef,int kind){
this.kind=kind;
this.activity=instRef;}
}
