/*
 * Validation helpers for a company-people import screen. They check https origins and fixed asset
 * URLs, import file names and sizes, API key formats and per-action request payloads. readLimited
 * also reads a stream under a byte cap and throws IOException on failure, while the checks answer
 * bad input with false or "".
 */
package com.dw.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StreamUtils {
    /**
     * The exact raw paths that isCompanyPeopleUrl accepts; any other path on the same host fails.
     */
    public static final HashSet<String> assetPaths =
            new HashSet<>(Arrays.asList(
                    "/assets/company-people.html",
                    "/assets/company-people-import.js",
                    "/assets/company-people-import.css",
                    "/assets/vendor/company-import-file.bundle.js"));
    /**
     * The only keys an import row may contain, each with a string value.
     */
    public static final HashSet<String> importColumns =
            new HashSet<>(Arrays.asList(
                    "employeeId", "name", "email", "department", "team",
                    "jobTitle", "managerEmployeeId", "language", "timeZone"));

    public static String originOf(String url) {
        try {
            URI uri = URI.create(url);
            if ("https".equals(uri.getScheme())
                    && uri.getHost() != null
                    && uri.getRawUserInfo() == null
                    && uri.getRawQuery() == null
                    && uri.getRawFragment() == null
                    && (uri.getRawPath() == null
                    || uri.getRawPath().isEmpty()
                    || uri.getRawPath().equals("/"))) {
                return "https://" + uri.getRawAuthority();
            }
        } catch (RuntimeException ignored) {
        }
        // A malformed or null URL throws from URI.create and ends here with "".
        return "";
    }

    public static boolean isPrintableAscii(String value) {
        // Allows at most 16384 characters, each from '!' to '~', so spaces and empty strings fail.
        return value != null
                && value.length() <= 16384
                && value.matches("[!-~]+");
    }

    public static boolean isValidImportFile(long size, String name) {
        // Sizes from 0 to 2097152 bytes (2 MiB) inclusive pass, so an empty file passes this
        // check.
        if (name == null || name.length() > 255 || size < 0
                || size > 2097152L) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        // The name must have no path separators or control characters and must end in .csv or
        // .xlsx in any case, so "Staff.XLSX" passes.
        return !name.contains("/")
                && !name.contains("\\")
                && !name.matches("(?s).*[\\x00-\\x1f\\x7f].*")
                && (lower.endsWith(".csv") || lower.endsWith(".xlsx"));
    }

    public static boolean isCompanyPeopleUrl(String url) {
        try {
            URI uri = URI.create(url);
            // The raw authority must equal the fixed host exactly, so an added port or user info
            // fails, and so does a percent-encoded variant of an asset path.
            return "https".equals(uri.getScheme())
                    && "company-people.eagle.local".equals(uri.getRawAuthority())
                    && uri.getRawQuery() == null
                    && uri.getRawFragment() == null
                    && assetPaths.contains(uri.getRawPath());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static boolean isPublishableOrAnonKey(String key) {
        if (!isPrintableAscii(key)) {
            return false;
        }
        // A key with the publishable prefix is judged only by its remaining characters and never
        // reaches the token branch; "sb_publishable_" alone fails.
        if (key.startsWith("sb_publishable_")) {
            return key.matches("sb_publishable_[A-Za-z0-9_-]+");
        }
        try {
            // Otherwise the key needs three dot-separated parts whose middle part decodes as
            // base64url JSON with role "anon"; any decoding or parsing error gives false.
            String[] parts = key.split("\\.");
            if (parts.length == 3) {
                String payload = new String(Base64.getUrlDecoder()
                        .decode(parts[1]), StandardCharsets.UTF_8);
                return "anon".equals(new JSONObject(payload).optString("role"));
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static byte[] readLimited(InputStream rawInput, int limit) throws IOException {
        if (rawInput == null) {
            throw new IOException("Document unavailable.");
        }
        // rawInput is the try-with-resources resource, so the caller's stream is closed on success
        // and on failure.
        try (InputStream input = rawInput;
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Interruption is checked after each read, and the flag is left set.
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("Request cancelled.");
                }
                // The size is checked before writing, so exactly limit bytes succeed: with a limit
                // of 10000, reads of 8192 and 1808 pass and one more byte throws.
                if (output.size() + read > limit) {
                    throw new IOException("Document exceeds the size limit.");
                }
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    public static boolean isSafeIdentifier(String value) {
        return value != null && value.matches("[A-Za-z0-9_-]{1,64}");
    }

    public static boolean isValidPayload(String action, JSONObject payload) {
        // Payloads whose JSON text exceeds 1048576 UTF-8 bytes (1 MiB) are rejected before any
        // per-action check.
        if (action == null || payload == null || payload.toString()
                .getBytes(StandardCharsets.UTF_8).length
                > 1048576) {
            return false;
        }
        switch (action) {
            case "companies":
                return payload.length() == 0;
            case "people":
                // The people action needs a UUID companyId plus an optional offset, which must be
                // a Number that prints as 1 to 7 digits, so 40 passes while 5.0 or -1 fail.
                return isUuid(payload.optString("companyId", null))
                        && (payload.length() == 1
                        || (payload.length() == 2
                        && payload.opt("offset") instanceof Number
                        && payload.opt("offset").toString()
                        .matches("[0-9]{1,7}")));
            case "preview":
            case "commit":
                HashSet<String> fields = new HashSet<>(
                        Arrays.asList("companyId", "rows", "batchId"));
                // preview takes exactly companyId and rows, and commit also takes a UUID batchId;
                // any other key fails the loop below.
                if (payload.length() != (action.equals("commit") ? 3 : 2)
                        || !isUuid(payload.optString("companyId", null))
                        || (action.equals("commit")
                        && !isUuid(payload.optString("batchId", null)))) {
                    return false;
                }
                Iterator<String> iterator = payload.keys();
                while (iterator.hasNext()) {
                    if (!fields.contains(iterator.next())) {
                        return false;
                    }
                }
                JSONArray rows = payload.optJSONArray("rows");
                // Allows 1 to 500 rows, each an object; only the keys present are checked, so a
                // row need not carry every column.
                if (rows == null || rows.length() < 1
                        || rows.length() > 500) {
                    return false;
                }
                for (int index = 0; index < rows.length(); index++) {
                    JSONObject row = rows.optJSONObject(index);
                    if (row == null) {
                        return false;
                    }
                    Iterator<String> rowKeys = row.keys();
                    while (rowKeys.hasNext()) {
                        String key = rowKeys.next();
                        if (!importColumns.contains(key)
                                || !(row.opt(key) instanceof String)) {
                            return false;
                        }
                    }
                }
                return true;
            case "accept":
            case "decline":
            case "revoke":
                // accept and decline take only invitationId, while revoke takes invitationId and
                // companyId, both UUIDs.
                return payload.length() == (action.equals("revoke") ? 2 : 1)
                        && isUuid(payload.optString("invitationId", null))
                        && (!action.equals("revoke")
                        || isUuid(payload.optString("companyId", null)));
            default:
                return false;
        }
    }

    public static boolean isUuid(String value) {
        // Case-insensitive 8-4-4-4-12 hex form with no braces.
        return value != null
                && value.matches("(?i)[a-f0-9]{8}-[a-f0-9]{4}-"
                + "[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}");
    }
}
