/*
 * Saves a settings switch: kind 0 stores the wifi_only choice, and any other kind stores the
 * suggestions choice.
 */
package com.dw.communication;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final JatayuSettingsActivity activity;

    public ToggleListener(JatayuSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int kind = this.kind;
        JatayuSettingsActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The field is updated along with the stored preference before updateUsage is
                // called.
                activity.wifiOnly = isChecked;
                activity.getSharedPreferences("eagle_jatayu_settings", 0)
                        .edit()
                        .putBoolean("wifi_only", isChecked)
                        .apply();
                activity.updateUsage();
                break;
            default: {
                int i = JatayuSettingsActivity.DEFAULT_VALUE;
                SharedPreferences.Editor editor = activity.getSharedPreferences("eagle_chat_assist", 0).edit();
                // Both values go through one editor and one apply(); suggestions_chosen records
                // that a choice was made, whether on or off.
                editor.putBoolean("suggestions_chosen", true);
                editor.putBoolean("suggestions", isChecked).apply();
                break;
            }
        }
    }
}
