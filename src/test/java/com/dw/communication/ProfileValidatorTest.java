package com.dw.communication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ProfileValidatorTest {
    private static final String ID = "123e4567-e89b-12d3-a456-426614174000";

    @Test
    public void searchRequestsFollowTheirQueryAndLimitRules() throws Exception {
        assertTrue(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "an").put("limit", 20)));
        assertFalse(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "a")));
        assertTrue(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "").put("companyId", ID)));
        assertFalse(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("companyId", ID)));
        assertFalse(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "an").put("limit", 21)));
        assertFalse(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "an").put("limit", 5.0)));
        assertFalse(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "an").put("page", 2)));
        assertFalse(ProfileValidator.isValidRequest("profile.search", new JSONObject().put("query", "a\u0085b")));
    }

    @Test
    public void profileSaveNeedsAllNineFieldsAndOtherActionsTheirOwnShape() throws Exception {
        JSONObject save = new JSONObject()
                .put("directoryOptIn", true).put("revision", 3).put("jobTitle", "Chemist")
                .put("companyId", JSONObject.NULL).put("industry", "").put("helpWith", "Plating")
                .put("timeZone", "Asia/Kolkata").put("skills", new JSONArray().put("\uD83D\uDE00"))
                .put("languages", new JSONArray());
        assertTrue(ProfileValidator.isValidRequest("profile.save", save));
        save.put("skills", new JSONArray().put(""));
        assertFalse(ProfileValidator.isValidRequest("profile.save", save));
        save.put("skills", new JSONArray());
        save.remove("timeZone");
        assertFalse(ProfileValidator.isValidRequest("profile.save", save));
        assertTrue(ProfileValidator.isValidRequest("profile.self", new JSONObject()));
        assertTrue(ProfileValidator.isValidRequest("contact.open", new JSONObject().put("profileId", ID)));
        assertFalse(ProfileValidator.isValidRequest("contact.open", new JSONObject().put("profileId", "42")));
        assertFalse(ProfileValidator.isValidRequest("company.create", new JSONObject().put("checkId", ID).put("confirmed", "true")));
        assertFalse(ProfileValidator.isValidRequest("profile.delete", new JSONObject()));
    }
}
