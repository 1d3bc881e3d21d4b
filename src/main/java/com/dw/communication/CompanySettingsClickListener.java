/*
 * One click listener type whose `action` code picks the effect. Code 0 closes the settings screen;
 * 1 opens the company chooser; 2 opens member adding; 3 opens member adding with "focus_bulk" set;
 * any other code opens the super-admin console. Every screen that opens receives the demo flag.
 * The member screens also get the actor email and id, and the console gets only the email.
 */
package com.dw.communication;

import android.content.Intent;
import android.view.View;

public final class CompanySettingsClickListener implements View.OnClickListener {
    public final int action;
    public final CompanySettingsActivity owner;
    public CompanySettingsClickListener(CompanySettingsActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
        case 0: {
            owner.finish(); break; }
        case 1: {
            owner.startActivity(new Intent(owner,
                    CompanyChooserActivity.class)
                    .putExtra("eagle_demo", owner.demoMode)); break; }
        case 2: {
            owner.startActivity(new Intent(owner,
                    CompanyAddMembersActivity.class)
                    .putExtra("eagle_demo", owner.demoMode)
                    .putExtra("actor_email", owner.actorEmail)
                    .putExtra("actor_id", owner.actorId)); break; }
        case 3: {
            owner.startActivity(new Intent(owner,
                    CompanyAddMembersActivity.class)
                    .putExtra("eagle_demo", owner.demoMode)
                    .putExtra("focus_bulk", true)
                    .putExtra("actor_email", owner.actorEmail)
                    .putExtra("actor_id", owner.actorId)); break; }
        // Any code other than 0 to 3 lands here.
        default: {
            owner.startActivity(
                    new Intent(owner, SuperAdminConsoleActivity.class)
                            .putExtra("eagle_demo", owner.demoMode)
                            .putExtra("actor_email", owner.actorEmail)); break; }
        }
    }
}
