package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.time.Instant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PlayPublicationParserTest {
    private static final long NOW = Instant.parse("2026-03-01T12:00:00Z").toEpochMilli();
    private static final String[] ABIS = {"arm64-v8a"};

    private static JSONObject release() throws Exception {
        return new JSONObject().put("schemaVersion", 1).put("packageName", "com.dw.communication")
                .put("track", "gamma").put("available", true).put("versionCode", 42)
                .put("versionName", "2.4.0").put("checkedAt", "2026-03-01T11:00:00Z").put("minSdk", 26);
    }

    private static void assertInvalid(JSONObject json) {
        try {
            PlayPublicationParser.parsePublication(json, 41, 30, ABIS, NOW);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid Play publication metadata", expected.getMessage());
        }
    }

    @Test
    public void aNewerReleaseForThisDeviceIsOffered() throws Exception {
        JSONObject json = release().put("abis", new JSONArray().put("x86").put("arm64-v8a"))
                .put("rollout", new JSONObject().put("status", "completed").put("countries", new JSONArray().put("*")));
        assertEquals("2.4.0", PlayPublicationParser.parsePublication(json, 41, 30, ABIS, NOW).text);
    }

    @Test
    public void noOfferWhenNotNewerNotSupportedOrNotFullyRolledOut() throws Exception {
        assertNull(PlayPublicationParser.parsePublication(release(), 42, 30, ABIS, NOW));
        assertNull(PlayPublicationParser.parsePublication(release(), 41, 25, ABIS, NOW));
        assertNull(PlayPublicationParser.parsePublication(release().put("abis", new JSONArray().put("x86")), 41, 30, ABIS, NOW));
        assertNull(PlayPublicationParser.parsePublication(release().put("rollout",
                new JSONObject().put("status", "inProgress").put("countries", new JSONArray().put("*"))), 41, 30, ABIS, NOW));
        // an unavailable release is not read further
        assertNull(PlayPublicationParser.parsePublication(release().put("available", false).put("versionCode", "bad"), 41, 30, ABIS, NOW));
    }

    @Test
    public void malformedMetadataIsRejected() throws Exception {
        assertInvalid(release().put("channel", "beta"));
        assertInvalid(release().put("available", "true"));
        assertInvalid(release().put("versionCode", 42.0));
        assertInvalid(release().put("versionName", "v2"));
        assertInvalid(release().put("checkedAt", "2026-03-01T12:05:01Z"));
        assertInvalid(release().put("checkedAt", "2026-03-01T11:00:00+00:00"));
        assertInvalid(release().put("platform", "ios"));
        assertInvalid(release().put("abis", new JSONArray().put("mips")));
    }
}
