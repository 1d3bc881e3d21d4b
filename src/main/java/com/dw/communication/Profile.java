/*
 * Checks a profile JSON object field by field and stores the results in final fields. Each failed
 * check goes to CommunicatorUtils.requireValid with a message for the user. The own flag separates
 * the caller's own profile from another user's: only one's own profile may be opted out of the
 * directory, has its revision read and checked, and has its company name read even without a
 * company id.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/** Validated professional-profile response. */
public final class Profile {
    public final String profileId;
    public final String displayName;
    public final String nickname;
    public final String company;
    public final String companyId;
    public final boolean companyNeedsSelection;
    public final String jobTitle;
    public final String industry;
    public final String helpWith;
    public final boolean directoryOptIn;
    public final String timeZone;
    public final ArrayList skills;
    public final ArrayList languages;
    public final String contactStatus;
    public final String contactDirection;
    public final int revision;

    public Profile(JSONObject value, boolean own) {
        // Later lines read value directly, so they rely on requireValid ending construction when
        // value is null.
        CommunicatorUtils.requireValid("Invalid professional profile.", value != null && ProfileValidator.isIdString(value.opt("profileId")));
        CommunicatorUtils.requireValid("Profile visibility is unavailable.", value.opt("directoryOptIn") instanceof Boolean);
        directoryOptIn = value.optBoolean("directoryOptIn");
        // Another user's profile is accepted only when directoryOptIn is true, while one's own
        // profile is accepted either way.
        CommunicatorUtils.requireValid("This profile is no longer available.", own || directoryOptIn);
        profileId = value.optString("profileId");
        displayName = CommunicatorUtils.optStringChecked(value, "displayName", 160);
        nickname = CommunicatorUtils.optStringChecked(value, "nickname", 80);
        contactStatus = CommunicatorUtils.optStringChecked(value, "contactStatus", 20);
        contactDirection = CommunicatorUtils.optStringChecked(value, "contactDirection", 16);
        CommunicatorUtils.requireValid("Invalid connection status.", Arrays.asList("none", "pending", "accepted", "ignored").contains(contactStatus)
                && Arrays.asList("none", "incoming", "outgoing").contains(contactDirection));
        // For another user's profile the revision is set to 0, which passes the check. For one's
        // own profile it must be a JSON number written as 1 to 9 digits, so -1, 3.5 and 1000000000
        // are rejected and the value always fits in an int.
        Object revisionValue = own ? value.opt("revision") : 0;
        CommunicatorUtils.requireValid("Reload your profile before saving.", revisionValue instanceof Number && revisionValue.toString().matches("[0-9]{1,9}"));
        revision = ((Number) revisionValue).intValue();
        Object company = value.opt("companyId");
        // companyId may be missing, JSON null or an id string. Only a string is kept as the id,
        // and anything else becomes "".
        CommunicatorUtils.requireValid("Choose a company.", company == null || company == JSONObject.NULL || ProfileValidator.isIdString(company));
        companyId = company instanceof String ? (String) company : "";
        // Another user's company name is read only when a company id is present; otherwise it is
        // "".
        this.company = own || !companyId.isEmpty()
                ? CommunicatorUtils.optStringChecked(value, "company", 160)
                : "";
        // Selection is needed when the JSON flag is set, or when there is a company name but no
        // id, for example one's own profile with a typed name and a null companyId.
        companyNeedsSelection = value.optBoolean("companyNeedsSelection", false)
                || (!this.company.isEmpty() && companyId.isEmpty());
        jobTitle = CommunicatorUtils.optStringChecked(value, "jobTitle", 120);
        industry = CommunicatorUtils.optStringChecked(value, "industry", 100);
        helpWith = CommunicatorUtils.optStringChecked(value, "helpWith", 600);
        timeZone = CommunicatorUtils.optStringChecked(value, "timeZone", 64);
        skills = CommunicatorUtils.parseProfessionalList(value.optJSONArray("skills"), 20, 48);
        languages = CommunicatorUtils.parseProfessionalList(value.optJSONArray("languages"), 12, 40);
    }

}
