/*
 * Applies a JSON response to a ProfessionalNetworkView. Kind 0 loads a profile into an editable
 * view, and any other kind selects a company.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class ProfileUpdateCallback implements JsonCallback3 {
    public final int kind;
    public final ProfessionalNetworkView owner;

    public ProfileUpdateCallback(ProfessionalNetworkView view, int index) {
        this.kind = index;
        this.owner = view;
    }

    @Override
    public final void onResult(JSONObject object) {
        switch (this.kind) {
            case 0:
                // optJSONObject returns null when "profile" is missing or is not an object, and
                // that null goes straight to Profile.
                Profile profile =
                    new Profile(
                        object.optJSONObject("profile"), true);
                ProfessionalNetworkView profileView = this.owner;
                String activeAccount =
                    ((Session) profileView.controller.storage)
                        .objectId;
                // The loaded profile's id is compared with the session's account id before any
                // view field below is assigned.
                CommunicatorUtils.requireInput(
                    "Account changed.",
                    profile.profileId.equals(
                        activeAccount));
                profileView.profile = profile;
                // Any draft is discarded and the view switches to editable mode 1 before render
                // redraws it.
                profileView.draft = null;
                profileView.readOnly = false;
                profileView.mode = 1;
                profileView.render();
                break;
            default:
                ProfessionalNetworkView companyView = this.owner;
                // The getClass() call only forces a NullPointerException when owner is null.
                companyView.getClass();
                companyView.selectCompany(
                    new Company(
                        object.optJSONObject("company")));
                break;
        }
    }
}
