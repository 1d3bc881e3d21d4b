/*
 * Click handler for a quick-reply dialog button. Mode 0 inserts the reply's text into the
 * composer, and mode 1 closes the dialog and hands the reply to MainActivity.openQuickReply. The
 * argument order of the two constructors sets the mode.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Mode 0 first checks that the dialog still belongs to the open conversation and to the same input
 * field; if not, it only dismisses. Otherwise it replaces the selection with reply.second,
 * clamping a negative start to 0 and an end below start up to start. It then puts the cursor after
 * the inserted text, capped at the field length. For example, selecting 2..5 and inserting "ok"
 * leaves the cursor at 4. Mode 1 dismisses before opening the reply so the two dialogs never
 * stack.
 */
public final class DialogActionClickListener2 implements View.OnClickListener { public final int mode; public final MainActivity activity; public final AlertDialog dialog; public final String key; public final EditText input; public final TextPair snippet; public DialogActionClickListener2(MainActivity activity,AlertDialog dialog,String key,EditText input,TextPair snippet){mode=1;this.activity=activity;this.dialog=dialog;this.key=key;this.input=input;this.snippet=snippet;} public DialogActionClickListener2(MainActivity activity,String key,EditText input,AlertDialog dialog,TextPair snippet){mode=0;this.activity=activity;this.key=key;this.input=input;this.dialog=dialog;this.snippet=snippet;} @Override public final void onClick(View view){ switch(mode){case 0:{ boolean snapshot=MainActivity.previewsPaused;final String capturedKey=key;final EditText inputField=input;final Dialog dialog=(Dialog)this.dialog;final TextPair reply=snippet;if(!capturedKey.equals(activity.computeConversationKey())||activity.inputField!=inputField){dialog.dismiss();return;}int start=Math.max(0,inputField.getSelectionStart());int end=Math.max(start,inputField.getSelectionEnd());inputField.getText().replace(start,end,reply.second);inputField.setSelection(Math.min(inputField.length(),start+reply.second.length()));inputField.requestFocus();activity.refreshComposer();dialog.dismiss();return;}default:{ boolean snapshot=MainActivity.previewsPaused;final Dialog dialog=(Dialog)this.dialog;final String capturedKey=key;final EditText editInput=input;final TextPair reply=snippet;dialog.dismiss();activity.openQuickReply(capturedKey,editInput,reply);return;}}} }
