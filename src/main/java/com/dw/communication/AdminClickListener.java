/*
 * Routes a click on an admin console control to SuperAdminConsoleActivity.setCompanyStatus for one
 * AdminAccount, with the int fixed at construction choosing the status value passed.
 */
package com.dw.communication;

import android.view.View;

public final class AdminClickListener implements View.OnClickListener {
    public final int which;
    public final SuperAdminConsoleActivity activity;
    public final AdminAccount company;

    public AdminClickListener(
            final SuperAdminConsoleActivity activity,
            final AdminAccount company,
            final int which
    ) {
        this.which = which;
        this.activity = activity;
        this.company = company;
    }

    @Override
    public void onClick(final View click) {
        // Only 0 passes true; every other value, negatives included, passes false.
        switch (which) {
            case 0:
                activity.setCompanyStatus(company, true);
                return;
            default:
                activity.setCompanyStatus(company, false);
                return;
        }
    }
}
