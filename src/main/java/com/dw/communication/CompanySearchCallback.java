/*
 * Handles the JSON reply to three professional-network requests, with mode choosing how the reply
 * updates the ProfessionalNetworkView. Mode 0 loads a profile and checks its id against the stored
 * query before rendering. Modes 1 and 2 first compare the stored query with the view's current
 * trimmed company text, and show an error if the user has edited it since. Mode 2 keeps the reply
 * as the pending draft, then either selects the matched company or lists candidates with a create
 * button.
 */
package com.dw.communication;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CompanySearchCallback implements JsonCallback3 {
    public final ProfessionalNetworkView owner;
    public final String query;
    public final int mode;

    public CompanySearchCallback(ProfessionalNetworkView owner, String query, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.query = query;
    }

    @Override
    public final void onResult(JSONObject result) {
        switch (this.mode) {
            case 0:
                ProfessionalNetworkView professionalNetworkView = this.owner;
                // Throws NullPointerException at once if no owner view was given.
                professionalNetworkView.getClass();
                Profile profile = new Profile(result.optJSONObject("profile"), false);
                // Passes the id match to requireInput with the mismatch message, so a reply for a
                // different profile is checked before it is stored and rendered.
                CommunicatorUtils.requireInput("Wrong professional profile.", profile.profileId.equals(this.query));
                professionalNetworkView.detailProfile = profile;
                professionalNetworkView.render();
                break;
            case 1:
                ProfessionalNetworkView professionalNetworkView2 = this.owner;
                String trim = professionalNetworkView2.companyQuery.trim();
                // The query was captured when the request was sent. Comparing it with the current
                // trimmed text drops a reply for a name that has since changed, for example sent
                // "Acme" while the field now reads "Acme Ltd".
                if (!this.query.equals(trim)) {
                    professionalNetworkView2.showError("Company name changed. Search again.");
                    break;
                } else {
                    professionalNetworkView2.showCompanyResults(CommunicatorUtils.parseCompanyResults(result.optJSONArray("companies")));
                    break;
                }
            default:
                ProfessionalNetworkView professionalNetworkView3 = this.owner;
                String trim2 = professionalNetworkView3.companyQuery.trim();
                if (!this.query.equals(trim2)) {
                    professionalNetworkView3.showError("Company name changed. Check again.");
                    break;
                } else {
                    // TaskHelper wraps the raw reply. As cast here, quaternary holds the matched
                    // Company, quinary holds the candidate list and tertiary holds the name used
                    // on the create button.
                    professionalNetworkView3.pendingDraft = new TaskHelper(result);
                    Company company = (Company) professionalNetworkView3.pendingDraft.quaternary;
                    if (company != null) {
                        professionalNetworkView3.selectCompany(company);
                        break;
                    } else {
                        professionalNetworkView3.showCompanyResults((ArrayList) professionalNetworkView3.pendingDraft.quinary);
                        // With no match, the candidates are shown first and the create button is
                        // appended after them in the same layout. Its tag marks it as the
                        // create-company control.
                        View makeButton = professionalNetworkView3.makeButton(professionalNetworkView3.translate("Create company") + ": " + ((String) professionalNetworkView3.pendingDraft.tertiary), "add-outline", R.drawable.ic_dw_add, new CompanyCheckAction(professionalNetworkView3, 4));
                        makeButton.setTag("professional:create-company");
                        professionalNetworkView3.companyResultsLayout.addView(makeButton);
                        break;
                    }
                }
        }
    }
}
