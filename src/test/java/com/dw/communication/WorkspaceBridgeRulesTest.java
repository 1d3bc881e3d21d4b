package com.dw.communication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class WorkspaceBridgeRulesTest {
    private static JSONObject payloadOfLength(int length) throws Exception {
        // {"t":"..."} adds 8 characters around the text
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length - 8; i++) text.append('a');
        return new JSONObject().put("t", text.toString());
    }

    @Test
    public void bridgeMessagesNeedAListedActionAndTheirSizeLimit() throws Exception {
        assertTrue(WorkspaceBridgeRules.isAllowedPayload("home", payloadOfLength(32_768)));
        assertFalse(WorkspaceBridgeRules.isAllowedPayload("home", payloadOfLength(32_769)));
        assertTrue(WorkspaceBridgeRules.isAllowedPayload("importCommit", payloadOfLength(400_000)));
        assertFalse(WorkspaceBridgeRules.isAllowedPayload("importCommit", payloadOfLength(400_001)));
        assertTrue(WorkspaceBridgeRules.isAllowedPayload("importPreview", payloadOfLength(400_001)));
        assertFalse(WorkspaceBridgeRules.isAllowedPayload("deleteCompany", new JSONObject()));
        assertFalse(WorkspaceBridgeRules.isAllowedPayload("home", null));
    }

    @Test
    public void safeTextAllowsLineBreaksButNoOtherControls() {
        assertTrue(WorkspaceBridgeRules.isSafeText("line one\n\tline two\r\n"));
        assertFalse(WorkspaceBridgeRules.isSafeText("line one\nbell\u0007"));
        assertFalse(WorkspaceBridgeRules.isSafeText("del\u007f"));
        assertFalse(WorkspaceBridgeRules.isSafeText(" \n "));
    }
}
