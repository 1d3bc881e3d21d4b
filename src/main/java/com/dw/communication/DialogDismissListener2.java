package com.dw.communication;

import android.content.DialogInterface;

public final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final int mode;

    public DialogDismissListener2(MainActivity activity, DialogResult result, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Cancelling the dialog still records it as seen. Mode 0 marks it through AppPrefs. Other
     * modes set "seen_2_0" in "eagle_whats_new", written asynchronously by apply().
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    	 switch(mode) {
    	 case 0:
    	     AppPrefs.isVisibilityKey("hidden");
    	     AppPrefs.markPromptSeen(activity);
    	     break;
    	 default:
    	     activity.getSharedPreferences("eagle_whats_new", 0).edit().putBoolean("seen_2_0", true).apply();
    	 }
    }
}
