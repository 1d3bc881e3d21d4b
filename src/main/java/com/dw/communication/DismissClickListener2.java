/*
 * Click listener that dismisses a showing dialog and then runs the owner's action, if one is set.
 */
package com.dw.communication;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener {
  public final int mode;
  public final Dialog dialog;
  public final ActionItem owner;

  public DismissClickListener2(Dialog dialog, ActionItem owner, int mode) { this.mode = mode; this.dialog = dialog; this.owner = owner; }

  /**
   * Both mode branches behave the same. When the dialog is no longer showing nothing runs, so a
   * second click cannot fire the action again.
   */
  @Override public final void onClick(View view) {
    if (mode == 0) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            Runnable action = owner.action;
            if (action != null) action.run();
        }
        return;
    }
    if (dialog.isShowing()) {
        dialog.dismiss();
        Runnable action = owner.action;
        if (action != null) action.run();
    }
  }
}
