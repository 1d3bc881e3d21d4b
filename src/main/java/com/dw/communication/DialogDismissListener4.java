/*
 * Clears the activity's dialog reference when that dialog is dismissed. Mode 0 handles the general
 * active dialog. Other modes stop the ringtone and clear the call dialog together with its caller
 * name.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Clears the activity's reference to a dialog when it is dismissed. */
public final class DialogDismissListener4 implements DialogInterface.OnDismissListener {

   public final MainActivity activity;
   public final AlertDialog dialog;
   public final int mode;

   public DialogDismissListener4(MainActivity activity, AlertDialog dialog, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onDismiss(DialogInterface dismissed) {
      switch (mode) {
         case 0:
            // The identity check keeps a newer dialog stored in the field from being cleared by an
            // older one's dismissal.
            if (activity.activeDialog == dialog) activity.activeDialog = null; break;
         default:
            // The ringtone stops on every dismissal, even when the field already points at another
            // dialog.
            activity.stopRingtone();
            if (activity.dialog == dialog) { activity.dialog = null; activity.callerName = ""; }
            break;
      }
   }
}
