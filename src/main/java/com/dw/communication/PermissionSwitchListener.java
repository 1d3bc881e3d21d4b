/*
 * Reacts to switch toggles in one of two modes fixed by the constructor. In mode 0 the switch
 * mirrors an Android runtime permission: turning it on requests the permission, and turning it off
 * while the permission is granted snaps it back on and offers the system's app permission page. In
 * mode 1 the switch is disabled and a background thread runs MainActivityUiTask with the new
 * state.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Switch;

public final class PermissionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final String permission;
    /**
     * Holds the Switch in mode 0 and the listener array in mode 1, just as label holds the label
     * text or a Session, so each branch casts them for its own mode.
     */
    public final Object switchView;
    public final Object label;
    public final int mode;

    public PermissionSwitchListener(MainActivity activity, String permission, Switch switchView, String label) {
        this.mode = 0;
        this.activity = activity;
        this.permission = permission;
        this.switchView = switchView;
        this.label = label;
    }

    public PermissionSwitchListener(MainActivity activity, String permission, Session label, CompoundButton.OnCheckedChangeListener[] switchView) {
        this.mode = 1;
        this.activity = activity;
        this.permission = permission;
        this.label = label;
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (mode == 0) {
            MainActivity activity = this.activity;
            String permission = this.permission;
            Switch switchView = (Switch) this.switchView;
            String labelText = (String) this.label;

            boolean isCurrentlyGranted = activity.hasPermission(permission);
            // Blank permission names are ignored; otherwise the name is stored in currentTitle
            // before the request with code 4123. Checked-and-granted and unchecked-and-not-granted
            // change nothing.
            if (checked && !isCurrentlyGranted) {
                if (!permission.trim().isEmpty()) {
                    activity.currentTitle = permission;
                    activity.requestPermissions(new String[]{permission}, 4123);
                }
            } else if (!checked && isCurrentlyGranted) {
                // Permissions cannot be revoked in-app; keep the switch on and offer the settings page
                switchView.setChecked(true);
                new AlertDialog.Builder(activity).setTitle(activity.localize("Turn off") + " " + activity.localize(labelText) + "?").setMessage(activity.localize("Android controls permission removal. The app permission page will open.")).setNegativeButton(activity.localize("Keep on"), null).setPositiveButton(activity.localize("Open permissions"), new MainDialogClickListener(activity, 3)).show();
            }
        } else {
            MainActivity activity = this.activity;
            String permission = this.permission;
            Session owner = (Session) this.label;
            CompoundButton.OnCheckedChangeListener[] guard = (CompoundButton.OnCheckedChangeListener[]) this.switchView;

            // The switch is disabled before the thread starts, so it takes no further toggles from
            // this point.
            buttonView.setEnabled(false);
            new Thread(new MainActivityUiTask(activity, permission, checked, owner, buttonView, guard), "eagle-owner-assignment").start();
        }
    }
}
