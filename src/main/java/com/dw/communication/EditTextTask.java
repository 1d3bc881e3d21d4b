/*
 * Runs a job on an EditText chosen by kind. Kind 0 asks the parents to scroll the whole field into
 * view immediately. Any other kind fills the field with the device's default time-zone ID, such as
 * "Europe/Paris".
 */
package com.dw.communication;

import android.graphics.Rect;
import android.widget.EditText;

public final class EditTextTask implements Runnable{
    public final int kind;
public final EditText editText;
public EditTextTask(EditText editText,int kind){
this.kind=kind;
this.editText=editText;}
@Override public void run(){switch(kind){
    case 0:{
editText.requestRectangleOnScreen(
   new Rect(0, 0, editText.getWidth(), editText.getHeight()), true);
break;
}
    default:{
editText.setText(java.time.ZoneId.systemDefault().getId());
}
}}
}
