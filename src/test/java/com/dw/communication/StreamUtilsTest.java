package com.dw.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StreamUtilsTest {
    private static final String COMPANY = "123e4567-e89b-12d3-a456-426614174000";
    private static final String BATCH = "AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE";

    @Test
    public void importPayloadsNeedExactKeysAndKnownStringColumns() throws Exception {
        JSONArray rows = new JSONArray().put(new JSONObject().put("name", "Asha").put("email", "a@x.example"));
        assertTrue(StreamUtils.isValidPayload("preview", new JSONObject().put("companyId", COMPANY).put("rows", rows)));
        assertTrue(StreamUtils.isValidPayload("commit",
                new JSONObject().put("companyId", COMPANY).put("rows", rows).put("batchId", BATCH)));
        // preview with a batchId has one key too many; commit without one lacks it
        assertFalse(StreamUtils.isValidPayload("preview",
                new JSONObject().put("companyId", COMPANY).put("rows", rows).put("batchId", BATCH)));
        assertFalse(StreamUtils.isValidPayload("commit", new JSONObject().put("companyId", COMPANY).put("rows", rows)));
        // unknown column, and a known column holding a number
        JSONArray badColumn = new JSONArray().put(new JSONObject().put("salary", "1"));
        assertFalse(StreamUtils.isValidPayload("preview", new JSONObject().put("companyId", COMPANY).put("rows", badColumn)));
        JSONArray badCell = new JSONArray().put(new JSONObject().put("employeeId", 7));
        assertFalse(StreamUtils.isValidPayload("preview", new JSONObject().put("companyId", COMPANY).put("rows", badCell)));
        assertFalse(StreamUtils.isValidPayload("preview", new JSONObject().put("companyId", COMPANY).put("rows", new JSONArray())));
    }

    @Test
    public void peopleOffsetMustBeAPlainWholeNumberAndRevokeNeedsTheCompany() throws Exception {
        assertTrue(StreamUtils.isValidPayload("people", new JSONObject().put("companyId", COMPANY).put("offset", 40)));
        assertFalse(StreamUtils.isValidPayload("people", new JSONObject().put("companyId", COMPANY).put("offset", -1)));
        assertFalse(StreamUtils.isValidPayload("people", new JSONObject().put("companyId", COMPANY).put("offset", 1.5)));
        assertTrue(StreamUtils.isValidPayload("accept", new JSONObject().put("invitationId", COMPANY)));
        assertFalse(StreamUtils.isValidPayload("revoke", new JSONObject().put("invitationId", COMPANY)));
        assertTrue(StreamUtils.isValidPayload("revoke", new JSONObject().put("invitationId", COMPANY).put("companyId", BATCH)));
        assertFalse(StreamUtils.isValidPayload("delete", new JSONObject()));
    }

    @Test
    public void keysArePublishableOrAnonTokens() {
        String anon = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"role\":\"anon\"}".getBytes(StandardCharsets.UTF_8));
        String service = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"role\":\"service_role\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(StreamUtils.isPublishableOrAnonKey("sb_publishable_abc-DEF_123"));
        assertFalse(StreamUtils.isPublishableOrAnonKey("sb_publishable_a.b.c"));
        assertTrue(StreamUtils.isPublishableOrAnonKey("h." + anon + ".s"));
        assertFalse(StreamUtils.isPublishableOrAnonKey("h." + service + ".s"));
        assertFalse(StreamUtils.isPublishableOrAnonKey("h.%%%.s"));
        assertFalse(StreamUtils.isPublishableOrAnonKey("sb_publishable_a b"));
    }

    @Test
    public void readLimitedRefusesDocumentsOverTheLimit() throws Exception {
        byte[] data = new byte[10000];
        assertArrayEquals(data, StreamUtils.readLimited(new ByteArrayInputStream(data), 10000));
        try {
            StreamUtils.readLimited(new ByteArrayInputStream(data), 9999);
            fail();
        } catch (IOException expected) {
            assertEquals("Document exceeds the size limit.", expected.getMessage());
        }
    }

    @Test
    public void pageUrlsAndImportFilesAreChecked() {
        assertTrue(StreamUtils.isCompanyPeopleUrl("https://company-people.eagle.local/assets/company-people.html"));
        assertFalse(StreamUtils.isCompanyPeopleUrl("https://company-people.eagle.local:8443/assets/company-people.html"));
        assertFalse(StreamUtils.isCompanyPeopleUrl("https://company-people.eagle.local/assets/company-people.html?x=1"));
        assertEquals("https://api.example:8443", StreamUtils.originOf("https://api.example:8443/"));
        assertEquals("", StreamUtils.originOf("https://api.example/rest"));
        assertEquals("", StreamUtils.originOf("http://api.example"));
        assertTrue(StreamUtils.isValidImportFile(2097152L, "People.XLSX"));
        assertFalse(StreamUtils.isValidImportFile(2097153L, "people.csv"));
        assertFalse(StreamUtils.isValidImportFile(10, "../people.csv"));
        assertFalse(StreamUtils.isValidImportFile(10, "people.txt"));
    }
}
