/*
 * Builds the JSON request for a call in a conversation, with a title, an expiry in hours and a
 * fresh random request id. Only the shown method uses the hour options.
 */
package com.dw.communication;

import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallPayloads {
    public static final int[] HOUR_OPTIONS = new int[]{1, 4, 24};
    public static final Pattern LINK_PATTERN = Pattern.compile("^https://app\\.links\\.example/(f|m|c)/[A-Za-z0-9_-]{24}(\\?ref=[A-Z2-9]{8})?$");

    public static JSONObject buildCallPayload(String conversationId, String title) throws JSONException {
        boolean valid = false;
        // Checks that 4 is one of the allowed hour options; the array holds 1, 4 and 24, so the
        // check passes.
        for (int i = 0; i < 3; ++i) {
            if (HOUR_OPTIONS[i] == 4) {
                valid = true;
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("Choose 1, 4 or 24 hours.");
        }
        String trimmed;
        if (title == null) {
            trimmed = "";
        } else {
            trimmed = title.trim();
        }
        // A null or blank title becomes empty, and titles longer than 80 characters keep only
        // their first 80, so the placeholder name is used only when nothing remains after
        // trimming.
        if (trimmed.length() > 80) {
            trimmed = trimmed.substring(0, 80);
        }
        return new JSONObject().put("kind", "call").put("conversationId", conversationId).put("title", trimmed.isEmpty() ? "Eagle call" : trimmed).put("expiresInHours", 4).put("requestId", UUID.randomUUID().toString());
    }
}
