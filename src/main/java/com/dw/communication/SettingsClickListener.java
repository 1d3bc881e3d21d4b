/*
 * Chooses what a settings click does from the kind fixed at construction: either finishing the
 * activity at once, or opening a confirmation dialog whose positive button passes control to
 * ConfirmClickListener.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Click listener for {@link JatayuSettingsActivity}: kind 0 closes the screen (finish); any other kind asks for
 * confirmation before forgetting Jatayu data.
 */
public final class SettingsClickListener implements View.OnClickListener {
  private static final int CLOSE = 0;

  public final JatayuSettingsActivity activity;
  public final int kind;

  public SettingsClickListener(JatayuSettingsActivity activity, int kind) {
    this.activity = activity;
    this.kind = kind;
  }

  @Override
  public void onClick(View view) {
    // The settings activity serves as the Activity both for finish and as the dialog builder's
    // context.
    Activity ctx = activity;
    switch (kind) {
      case CLOSE: {
        ctx.finish();
        break;
      }
      default: {
        // With a null negative listener, Cancel only dismisses the dialog, so nothing is forgotten
        // unless the positive button's ConfirmClickListener (kind 2) runs.
        new AlertDialog.Builder(ctx)
            .setTitle("Forget Jatayu data")
            .setMessage(
                "This removes Jatayu drafts, summaries and language or tone choices saved on this "
                    + "phone. The on-device model file is kept. Nothing already sent in a chat is "
                    + "changed.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton(
                "Forget Jatayu data",
                new ConfirmClickListener(ctx, 2))
            .show();
        break;
      }
    }
  }
}
