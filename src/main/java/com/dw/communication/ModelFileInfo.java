/*
 * Validates a peer's model-file metadata JSON and throws SecurityException if the name, size or
 * hash is out of range.
 */
package com.dw.communication;

import java.util.Locale;

import org.json.JSONObject;

public final class ModelFileInfo {
    public final long sizeBytes;
    public final String sha256;
    public final String fileName;

    public ModelFileInfo(JSONObject metadata) {
        String rawName = metadata.optString("name");
        String name = rawName==null?"":rawName.trim();
        // Starts with a letter or digit, 2 to 128 characters in total.
        if (!name.matches("^[A-Za-z0-9][A-Za-z0-9._-]{1,127}$")) {
            throw new SecurityException("Peer model filename is invalid.");
        }

        fileName = name;
        sizeBytes = metadata.optLong("size");
        sha256 = metadata.optString("sha256").trim().toLowerCase(Locale.US);
        // Size must be 1 to 2147483648 bytes; a missing size reads as 0 and fails. The hash must
        // be 64 lowercase hex characters.
        if (sizeBytes < 1L || sizeBytes > 2147483648L || !sha256.matches("^[a-f0-9]{64}$")) {
            throw new SecurityException("Peer model-file metadata is invalid.");
        }
    }
}
