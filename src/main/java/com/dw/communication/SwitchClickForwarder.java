/*
 * Forwards a click to a Switch: mode 0 always clicks it, other modes only when it is enabled, so
 * disabled switches never toggle.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Switch;

public final class SwitchClickForwarder implements View.OnClickListener { public final int mode; public final Switch target; public SwitchClickForwarder(Switch target,int mode){this.mode=mode;this.target=target;} @Override public final void onClick(View view){ switch(mode){case 0:{ boolean snapshot=MainActivity.previewsPaused;target.performClick();return;}default:{ boolean snapshot=MainActivity.previewsPaused;if(target.isEnabled())target.performClick();return;}}} }
