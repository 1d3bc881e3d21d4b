/*
 * Approves or declines one pending join request on the company settings screen: mode 0 approves,
 * any other mode declines. Both paths edit the activity's company admin list in place and save the
 * company unless the screen is in demo mode. They then show a message and rebuild the view so the
 * screen reflects the edited list.
 */
package com.dw.communication;

import android.view.View;

public final class CompanySettingsRequestListener implements View.OnClickListener {

    public final int mode;

    public final CompanySettingsActivity activity;
    public final JoinRequest request;

    public CompanySettingsRequestListener(CompanySettingsActivity companySettingsActivity, JoinRequest joinRequest, int mode) {
        this.mode = mode;
        this.activity = companySettingsActivity;
        this.request = joinRequest;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int defaultMode = CompanySettingsActivity.STABILITY;
                // Approval replaces the entry rather than changing it: the old request is removed
                // and a copy with the same fields but status "active" is added.
                this.activity.company.adminList.remove(this.request);
                this.activity.company.adminList.add(new JoinRequest(this.request.personId, this.request.personName, this.request.email, this.request.companyId, this.request.companyName, "active"));
                // In demo mode the change stays in memory and is not saved.
                if (!this.activity.demoMode) {
                    AppPrefs.saveCompanyState(this.activity, this.activity.company);
                }
                this.activity.showMessage("Join request approved. The person is a member once the directory update is applied.");
                this.activity.rebuildView();
                return;
            default:
                this.activity.company.adminList.remove(this.request);
                if (!this.activity.demoMode) {
                    AppPrefs.saveCompanyState(this.activity, this.activity.company);
                }
                this.activity.showMessage("Join request declined.");
                this.activity.rebuildView();
                return;
        }
    }
}
