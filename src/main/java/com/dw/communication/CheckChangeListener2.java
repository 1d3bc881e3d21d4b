/*
 * Reacts to a switch or checkbox change in one of four ways, chosen by kind, and casts the shared
 * owner and value fields to the types that kind expects. Kind 0 adds or removes a permission in an
 * EnumSet. Kind 1 guards the server fallback opt-in behind a confirmation dialog. Kind 2 turns the
 * overlay on or off and opens the system permission screen when needed. Any other kind adds or
 * removes a string in an input field's options list.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Switch;

import util.StringFormatter;

import java.util.ArrayList;
import java.util.EnumSet;

public final class CheckChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public final Object value;

    public CheckChangeListener2(Object owner, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: {
                EnumSet permissions = (EnumSet) owner;
                CompanyPermission permission = (CompanyPermission) value;
                int i = CompanySettingsActivity.STABILITY;
                if (isChecked) {
                    // EnumSet add and remove ignore repeats, so checking a permission already in
                    // the set changes nothing.
                    permissions.add(permission);
                } else {
                    permissions.remove(permission);
                }
                break;
            }
            case 1: {
                JatayuSettingsActivity activity = (JatayuSettingsActivity) owner;
                Switch toggle = (Switch) value;
                int i = JatayuSettingsActivity.DEFAULT_VALUE;
                // Turning on without a stored opt-in reverts the switch at once and asks first.
                // setChecked(false) fires this listener again with false, which only writes the
                // opt-in as false.
                if (isChecked && !AppPrefs.isJatayuOptedIn(activity)) {
                    toggle.setChecked(false);
                    new AlertDialog.Builder(activity)
                            .setTitle("Jatayu AI server fallback")
                            .setMessage("A small server model can be used only when this phone cannot run Jatayu AI on the device. Phones that can run it never use the server. This stays off until you turn it on, and use is limited.")
                            .setNegativeButton("Keep off", null)
                            .setPositiveButton("Turn on", new PositiveClickListener(activity, toggle, 7))
                            .show();
                } else if (!isChecked) {
                    AppPrefs.setJatayuOptedIn(activity, false);
                }
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) owner;
                Switch toggle = (Switch) value;
                if (!isChecked) {
                    activity.session.setOverlayEnabled(false);
                } else {
                    boolean allowed = Settings.canDrawOverlays(activity);
                    if (allowed) {
                        activity.session.setOverlayEnabled(true);
                        StringFormatter.showNotice(activity,
                                "Important messages can appear above other apps.", activity, 0);
                    } else {
                        // Without the overlay permission, the flag records that the settings
                        // screen was opened for it, and the switch stays on meanwhile.
                        activity.awaitingOverlayPermission = true;
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName())));
                        } catch (Exception ignored) {
                            // If the overlay settings screen cannot be opened, the flag is cleared
                            // and the switch reverted, which re-enters this listener and disables
                            // the overlay; the app details screen opens instead.
                            activity.awaitingOverlayPermission = false;
                            toggle.setChecked(false);
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())));
                        }
                    }
                }
                break;
            }
            default: {
                ArrayList options = ((InputField) owner).options;
                String value = (String) this.value;
                if (isChecked) {
                    // The contains check keeps each option at most once; remove drops one
                    // occurrence.
                    if (!options.contains(value)) {
                        options.add(value);
                    }
                } else {
                    options.remove(value);
                }
                break;
            }
        }
    }
}
