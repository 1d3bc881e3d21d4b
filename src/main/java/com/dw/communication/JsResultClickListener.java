/*
 * Answers a pending JavaScript dialog: action 0 confirms the JsResult and any other value cancels
 * it, whichever button was pressed.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
  public final JsResult result;
  public final int action;
  public JsResultClickListener(JsResult result, int action) {
    this.result = result;
    this.action = action;
  }
  @Override
  public void onClick(DialogInterface d, int w) {
    if (action == 0) result.confirm(); else result.cancel();
  }
}
