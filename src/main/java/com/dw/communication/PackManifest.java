/*
 * Parses a JSON content-pack manifest into a PackManifest, throwing SecurityException when the
 * schema, identifiers, sizes, hashes, versions or file list fail their checks. File entries are
 * stored in files keyed by slash-normalized path, each mapped to an ExpiringToken of size and
 * hash, and their sizes must add up exactly to contentBytes. engineId, minimumRuntimeVersion,
 * rollbackVersion and chunkSizeBytes are checked but not kept.
 */
package com.dw.communication;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PackManifest {
    /**
     * 60 MiB, the cap for downloadBytes, contentBytes and each single file.
     */
    private static final long PACK_BYTES = 60L * 1024 * 1024;

    public final String id;
    public final int packVersion;
    public final long downloadBytes;
    public final long contentBytes;
    public final String sha256;
    public final String signature;
    public final String notes;
    /**
     * Maps each relative path to an ExpiringToken holding that file's byte count and lowercase
     * SHA-256 string.
     */
    public final HashMap files;

    public PackManifest(
            final String id,
            final int packVersion,
            final long downloadBytes,
            final long contentBytes,
            final String sha256,
            final String signature,
            final String notes,
            final HashMap files
    ) {
        this.id = id;
        this.packVersion = packVersion;
        this.downloadBytes = downloadBytes;
        this.contentBytes = contentBytes;
        this.sha256 = sha256;
        this.signature = signature;
        this.notes = notes;
        this.files = files;
    }

    public static PackManifest fromJson(final String notes, final JSONObject json) {
        final String bucket = json.optString("id", "");
        final String classification = json.optString("engineId", "");
        final int packVersion = json.optInt("packVersion", 0);
        final int minimumRuntime = json.optInt("minimumRuntimeVersion", 0);
        final int rollback = json.isNull("rollbackVersion")
                ? 0
                : json.optInt("rollbackVersion", 0);
        final int chunkSize = json.optInt("chunkSizeBytes", 0);
        final long downloadBytes = json.optLong("downloadBytes", 0L);
        final long contentBytes = json.optLong("contentBytes", 0L);
        // Lowercased first, so the pattern sees, and the record stores, lowercase text whatever
        // case the manifest used.
        final String sha256 = json.optString("sha256", "").toLowerCase(Locale.ROOT);
        final String signature = json.optString("signature", "");
        final boolean versionedSchema = "eagle-miniapp-pack".equals(
                json.optString("schema")
        ) && json.optInt("schemaVersion") == 1;

        // && binds tighter than ||, so a positive rollbackVersion must be below packVersion: 3
        // with pack version 4 passes, 4 fails. chunkSizeBytes must lie from 262144 to 4194304
        // inclusive.
        if (!versionedSchema
                || bucket == null
                || !FileSafetyUtils.bucketNamePattern.matcher(bucket).matches()
                || classification == null
                || !FileSafetyUtils.allowedAppIds.contains(classification)
                || packVersion <= 0
                || minimumRuntime <= 0
                || downloadBytes <= 0
                || downloadBytes > PACK_BYTES
                || contentBytes <= 0
                || contentBytes > PACK_BYTES
                || sha256 == null
                || !FileSafetyUtils.sha256Pattern.matcher(sha256).matches()
                || signature.length() < 80
                || chunkSize < 256 * 1024
                || chunkSize > 4 * 1024 * 1024
                || rollback > 0 && rollback >= packVersion
                || notes == null
                || notes.length() > 2000) {
            throw new SecurityException("The content manifest is invalid");
        }

        final JSONArray entries = json.optJSONArray("files");
        // A missing or non-array files value fails, as does a list outside 1 to 4096 entries.
        if (entries == null
                || entries.length() == 0
                || entries.length() > 4096) {
            throw new SecurityException("The content file list is invalid");
        }

        final HashMap files = new HashMap();
        long total = 0L;
        for (int index = 0; index < entries.length(); index++) {
            final JSONObject item = entries.optJSONObject(index);
            // Backslashes become slashes before the safety and duplicate checks, so a\b and a/b
            // count as the same path.
            final String path = item == null
                    ? ""
                    : item.optString("path", "").replace('\\', '/');
            // A non-object entry gets an empty path and zero bytes, so it is rejected.
            final long fileBytes = item == null ? 0L : item.optLong("bytes", 0L);
            final String fileHash = item == null
                    ? ""
                    : item.optString("sha256", "").toLowerCase(Locale.ROOT);
            if (!FileSafetyUtils.isSafeRelativePath(path)
                    || fileBytes <= 0L
                    || fileBytes > PACK_BYTES
                    || fileHash == null
                    || !FileSafetyUtils.sha256Pattern.matcher(fileHash).matches()
                    || files.containsKey(path)) {
                throw new SecurityException("The content file list is invalid");
            }
            files.put(path, new ExpiringToken(fileBytes, fileHash));
            // At most 4096 files of at most 60 MiB each keeps this sum far inside the long range.
            total += fileBytes;
        }
        // For example, files of 100 and 200 bytes need contentBytes of exactly 300.
        if (total != contentBytes) {
            throw new SecurityException("The content size is invalid");
        }
        return new PackManifest(
                bucket,
                packVersion,
                downloadBytes,
                contentBytes,
                sha256,
                signature,
                notes,
                files
        );
    }
}
