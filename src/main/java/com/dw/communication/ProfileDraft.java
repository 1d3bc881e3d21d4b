/*
 * Holds editable profile fields, built either from a Profile with empty pending inputs or from
 * another draft, pending text included. Skills and languages are copied into the draft's own
 * lists, so edits leave the source lists untouched. toJson, the only method, validates the fields
 * and builds the save payload, and it changes the draft while doing so.
 */
package com.dw.communication;

import java.time.ZoneId;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editable copy of a Profile; toJson validates it and builds the save payload.
 */
public final class ProfileDraft {

    public String companyId;
    public String companyName;
    public boolean companyLocked;
    public String jobTitle;
    public String industry;
    public String helpWith;
    public String timeZone;
    /**
     * Holds text typed but not yet added; toJson moves it into the lists.
     */
    public String pendingSkill = "";
    public String pendingLanguage = "";
    public final ArrayList skills = new ArrayList<>();
    public final ArrayList languages = new ArrayList<>();
    public boolean directoryOptIn;
    /**
     * Copied from the source unchanged and sent back as revision.
     */
    public final int revision;

    public ProfileDraft(Profile profile) {
        companyId = profile.companyId;
        companyName = profile.company;
        companyLocked = profile.companyNeedsSelection;
        jobTitle = profile.jobTitle;
        industry = profile.industry;
        helpWith = profile.helpWith;
        timeZone = profile.timeZone;
        skills.addAll(profile.skills);
        languages.addAll(profile.languages);
        directoryOptIn = profile.directoryOptIn;
        revision = profile.revision;
    }

    public ProfileDraft(ProfileDraft source) {
        pendingSkill = source.pendingSkill;
        pendingLanguage = source.pendingLanguage;
        companyId = source.companyId;
        companyName = source.companyName;
        companyLocked = source.companyLocked;
        jobTitle = source.jobTitle;
        industry = source.industry;
        helpWith = source.helpWith;
        timeZone = source.timeZone;
        skills.addAll(source.skills);
        languages.addAll(source.languages);
        directoryOptIn = source.directoryOptIn;
        revision = source.revision;
    }

    public final JSONObject toJson() throws JSONException {
        // Pending entries are trimmed and added only when non-blank and not already present. For
        // example, a pending skill " x " with skills [x] adds nothing.
        if (!pendingSkill.trim().isEmpty() && !skills.contains(pendingSkill.trim())) {
            skills.add(pendingSkill.trim());
        }
        if (!pendingLanguage.trim().isEmpty()
                && !languages.contains(pendingLanguage.trim())) {
            languages.add(pendingLanguage.trim());
        }
        // Pending text is cleared before any check runs. A failing check therefore still leaves it
        // merged into the lists, and a repeat call adds nothing.
        pendingSkill = "";
        pendingLanguage = "";
        // The company check passes only when the company is not locked and either no name is typed
        // or an id is set. A typed name with an empty id fails.
        CommunicatorUtils.requireInput(
                "Choose an existing company, check a new name, or clear the company.",
                !companyLocked && (companyName.isEmpty() || !companyId.isEmpty()));
        // Text fields are trimmed or tested without null checks, so they must be non-null here.
        String zone = timeZone.trim();
        // An empty zone is allowed. Otherwise the trimmed zone must be a known java.time zone id
        // or exactly UTC or GMT, compared case-sensitively.
        CommunicatorUtils.requireInput(
                "Choose a valid time zone.",
                zone.isEmpty()
                        || ZoneId.getAvailableZoneIds().contains(zone)
                        || "UTC".equals(zone)
                        || "GMT".equals(zone));
        // An empty companyId is sent as JSON null, and the text fields are sent trimmed.
        // companyName is used only in the check above.
        JSONObject draft =
                new JSONObject()
                        .put("directoryOptIn", directoryOptIn)
                        .put("revision", revision)
                        .put("companyId", companyId.isEmpty() ? JSONObject.NULL : companyId)
                        .put("jobTitle", jobTitle.trim())
                        .put("industry", industry.trim())
                        .put("helpWith", helpWith.trim())
                        .put("timeZone", zone)
                        .put("skills", new JSONArray(skills))
                        .put("languages", new JSONArray(languages));
        // The finished object is checked once more against the profile.save rules before it is
        // returned.
        CommunicatorUtils.requireInput("Check the profile fields and their lengths.", ProfileValidator.isValidRequest("profile.save", draft));
        return draft;
    }
}
