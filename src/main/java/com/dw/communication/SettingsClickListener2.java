/*
 * On click, sets one of two static PackDownloader flags: kind 0 sets cancelRequested and any other
 * kind sets completed. Neither flag is cleared here.
 */
package com.dw.communication;

import android.view.View;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int kind;

    public SettingsClickListener2(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int i = JatayuSettingsActivity.DEFAULT_VALUE;
                PackDownloader.cancelRequested = true;
                break;
            }
            default: {
                int i2 = JatayuSettingsActivity.DEFAULT_VALUE;
                PackDownloader.completed = true;
                break;
            }
        }
    }
}
