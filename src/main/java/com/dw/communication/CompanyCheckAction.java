/*
 * Runs one screen action on a ProfessionalNetworkView, picked by the integer code given at
 * construction, so each button or callback can share this one Runnable. Code 0 switches to
 * editable mode 1 and loads the user's own profile. Codes 1 and 2 start searches. Code 3 sends a
 * company-name check. Code 4 asks for confirmation and passes a code-5 instance as the follow-up,
 * and code 5 creates the company from the stored check. Any other code sets mode 1 and re-renders.
 */
package com.dw.communication;

import java.time.Instant;

import org.json.JSONObject;

public final class CompanyCheckAction implements Runnable {
    /**
     * Selects the switch branch in run(); values outside 0 to 5 fall through to the default
     * re-render.
     */
    public final int action;
    public final ProfessionalNetworkView screen;

    public CompanyCheckAction(ProfessionalNetworkView screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ProfessionalNetworkView profileView = this.screen;
                profileView.mode = 1;
                profileView.readOnly = false;
                profileView.loadSelfProfile();
                break;
            case 1:
                this.screen.search(true);
                break;
            case 2:
                this.screen.searchCompanies();
                break;
            case 3:
                ProfessionalNetworkView checkView = this.screen;
                // Length is measured after trimming, so "  a  " counts as one character and is
                // rejected; the same trimmed text is what gets sent at the request below.
                if (checkView.companyQuery.trim().length() < 2) {
                    checkView.showError("Enter at least two characters.");
                    break;
                } else {
                    String name = checkView.companyQuery.trim();
                    checkView.request("company.check", ProfessionalNetworkView.jsonOf("name", name), new CompanySearchCallback(checkView, name, 2));
                    break;
                }
            case 4:
                ProfessionalNetworkView confirmView = this.screen;
                // Creation is not started here but handed to confirmAction as a new code-5 action.
                confirmView.confirmAction("Add this company name to the directory?", new CompanyCheckAction(confirmView, 5));
                break;
            case 5:
                ProfessionalNetworkView createView = this.screen;
                TaskHelper check = createView.pendingDraft;
                // A null pendingDraft means no company check is stored, so there is no checkId to
                // create from.
                if (check == null) {
                    createView.showError("Check the company name again.");
                    break;
                } else {
                    try {
                        Instant now = Instant.now();
                        // The check is only valid while unused and not yet expired
                        CommunicatorUtils.requireInput("The company check expired. Check the name again.", (Company)check.quaternary == null && ((Instant)check.primary).isAfter(now));
                        createView.request("company.create", new JSONObject().put("checkId", (String)check.secondary).put("confirmed", true), new ProfileUpdateCallback(createView, 1));
                    } catch (Exception e) {
                        // Any exception from the check or from building the JSON is shown as the
                        // error text.
                        createView.showError(e.getMessage());
                    }
                    break;
                }
            default:
                ProfessionalNetworkView renderView = this.screen;
                renderView.mode = 1;
                renderView.render();
        }

    }
}
