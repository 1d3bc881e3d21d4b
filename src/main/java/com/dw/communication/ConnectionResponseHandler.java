/*
 * Checks server responses in the professional network view before acting on them. Kind 0 validates
 * a full profile payload field by field. When that profile matches the selected one and the
 * connection is accepted, it returns the profile id to the calling activity and closes it. Any
 * other kind confirms a sent invitation, then reloads the selected profile's detail. Each check
 * hands a user-facing message to requireInput.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/** ProfessionalNetworkView server-confirmation listeners. */
public final class ConnectionResponseHandler implements JsonCallback3 {
    /**
     * Selects the branch in onResult: 0 for a profile check, anything else for an invitation
     * confirmation.
     */
    public final int kind;
    public final ProfessionalNetworkView owner;
    /**
     * The profile the user selected; its profileId must match the id the server sends back.
     */
    public final Profile state;

    public ConnectionResponseHandler(ProfessionalNetworkView owner, Profile state, int kind) { this.kind = kind; this.owner = owner; this.state = state; }

    @Override
    public void onResult(JSONObject response) throws JSONException {
        switch (kind) {
            case 0:
                final JSONObject profile = response.optJSONObject("profile");
                // The profile must be present with a valid id before its other fields are read.
                CommunicatorUtils.requireInput("Invalid professional profile.", profile != null && ProfileValidator.isIdString(profile.opt("profileId")));
                // directoryOptIn must be a real Boolean and then true; a missing key or the string
                // "true" fails the first check.
                CommunicatorUtils.requireInput("Profile visibility is unavailable.", profile.opt("directoryOptIn") instanceof Boolean);
                CommunicatorUtils.requireInput("This profile is no longer available.", profile.optBoolean("directoryOptIn"));
                final String profileId = profile.optString("profileId");
                CommunicatorUtils.optStringChecked(profile, "displayName", 160);
                CommunicatorUtils.optStringChecked(profile, "nickname", 80);
                final String contactStatus = CommunicatorUtils.optStringChecked(profile, "contactStatus", 20);
                final String contactDirection = CommunicatorUtils.optStringChecked(profile, "contactDirection", 16);
                // Only the listed words pass; for example status "blocked" or direction "both" is
                // refused.
                CommunicatorUtils.requireInput("Invalid connection status.", Arrays.asList("none", "pending", "accepted", "ignored").contains(contactStatus) && Arrays.asList("none", "incoming", "outgoing").contains(contactDirection));
                CommunicatorUtils.requireInput("Reload your profile before saving.", Integer.valueOf(0).toString().matches("[0-9]{1,9}"));
                final Object companyId = profile.opt("companyId");
                // companyId may be absent, JSON null or an id string; any other value, such as a
                // number, is refused.
                CommunicatorUtils.requireInput("Choose a company.", companyId == null || companyId == JSONObject.NULL || ProfileValidator.isIdString(companyId));
                final String companyName = companyId instanceof String ? (String) companyId : "";
                final String company = companyName.isEmpty() ? "" : CommunicatorUtils.optStringChecked(profile, "company", 160);
                if (!profile.optBoolean("companyNeedsSelection", false)) company.trim();
                CommunicatorUtils.optStringChecked(profile, "jobTitle", 120);
                CommunicatorUtils.optStringChecked(profile, "industry", 100);
                CommunicatorUtils.optStringChecked(profile, "helpWith", 600);
                CommunicatorUtils.optStringChecked(profile, "timeZone", 64);
                CommunicatorUtils.parseProfessionalList(profile.optJSONArray("skills"), 20, 48);
                CommunicatorUtils.parseProfessionalList(profile.optJSONArray("languages"), 12, 40);
                // The server must echo the selected profile and report the connection as accepted,
                // so a pending connection stops here.
                CommunicatorUtils.requireInput("Connection is no longer accepted.", profileId.equals(state.profileId) && "accepted".equals(contactStatus));
                // The view's controller owner is cast to ProfessionalNetworkActivity, so this
                // branch needs the view to be hosted by that activity.
                final ProfessionalNetworkActivity activity = (ProfessionalNetworkActivity) owner.controller.owner;
                // The id is returned only while the session is valid and the id is a UUID;
                // otherwise the activity stays open and no result is set.
                if (activity.isSessionValid() && StreamUtils.isUuid(profileId)) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("professional_contact_profile_id", profileId));
                    activity.finish();
                }
                break;

            default:
                final ProfessionalNetworkView cProfileEditor = owner;
                final Profile authSession = state;
                final String selectedProfileId = authSession.profileId;
                // The confirmation may come wrapped in a contact object or flat; falling back to
                // the response itself covers both shapes.
                JSONObject contact = response.optJSONObject("contact");
                if (contact == null) contact = response;
                final JSONObject responseProfile = contact.optJSONObject("profile");
                // The profile id is taken from a nested profile object when there is one,
                // otherwise from the contact itself.
                final String profileId2 = responseProfile == null ? contact.optString("profileId") : responseProfile.optString("profileId");
                // Confirmed only if the ids agree, a contact id is present, status is pending or
                // accepted, and direction is incoming or outgoing.
                CommunicatorUtils.requireInput("The invitation was not confirmed.", selectedProfileId.equals(profileId2) && (!contact.has("profileId") || selectedProfileId.equals(contact.optString("profileId"))) && ProfileValidator.isIdString(contact.opt("contactId")) && Arrays.asList("pending", "accepted").contains(contact.optString("status")) && Arrays.asList("incoming", "outgoing").contains(contact.optString("direction")));
                // Reloading the selected profile shows its new connection state.
                cProfileEditor.loadProfileDetail(authSession.profileId);
                break;
        }
    }
}
