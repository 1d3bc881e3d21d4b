/*
 * Static checks for messages from the workspace web pages: an action must be in a fixed list with
 * its JSON payload under a size cap, and text values must be short, non-blank and free of most
 * control characters.
 */
package com.dw.communication;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public abstract class WorkspaceBridgeRules {
    /**
     * Lookup is exact and case-sensitive, and any action outside this set fails isAllowedPayload.
     */
    public static final Set allowedActions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "home", "join", "ack", "welcomed", "spaces", "directory", "announce", "announcementStatus",
            "importPreview", "importCommit", "setRole", "adoption", "audit", "createLink", "links", "revokeLink")));
    public static final Set assetPaths = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "/assets/company-workspace.html", "/assets/company-workspace.js", "/assets/company-workspace.css",
            "/assets/company-workspace-sample.js", "/assets/company-people-import.js",
            "/assets/vendor/company-import-file.bundle.js", "/assets/vendor/qrcode-generator/qrcode.js")));

    public static boolean isAllowedPayload(final String type, final JSONObject payload) {
        if (!allowedActions.contains(type) || payload == null) {
            return false;
        }
        // The cap applies to the character length of the JSON text: 2,500,000 for importPreview,
        // 400,000 for importCommit and 32,768 for every other action, so a 40,000-char "audit"
        // payload is rejected.
        final int max = "importPreview".equals(type) ? 2_500_000 : "importCommit".equals(type) ? 400_000 : 32_768;
        return payload.toString().length() <= max;
    }

    public static boolean isSafeText(final String value) {
        // Tab, line feed and carriage return are allowed, while other C0 controls and DEL reject;
        // the length counts untrimmed characters, so 2,001 characters including spaces fail.
        return value != null && !value.trim().isEmpty() && value.length() <= 2000 && !value.matches("(?s).*[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f\\x7f].*");
    }
}
