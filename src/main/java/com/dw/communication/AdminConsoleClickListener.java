/*
 * Handles the super-admin console's two buttons: kind 0 closes the console, and any other kind
 * opens company settings with the console's demo flag and actor email passed as extras.
 */
package com.dw.communication;

import android.content.Intent;
import android.view.View;

/** SuperAdminConsole close and company-settings click callbacks. */
public final class AdminConsoleClickListener implements View.OnClickListener {
    public final int kind;
    public final SuperAdminConsoleActivity activity;

    public AdminConsoleClickListener(SuperAdminConsoleActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;

            default:
                // The actor id extra is the fixed string "owner-1", not a value read from the
                // console.
                activity.startActivity(new Intent(activity, CompanySettingsActivity.class).putExtra("eagle_demo", activity.demoMode).putExtra("actor_email", activity.actorEmail).putExtra("actor_id", "owner-1"));
                break;
        }
    }
}
