/*
 * Validates Play publication metadata JSON and returns a TextHolder with the offered version name
 * only when a newer, installable release applies to this device. parsePublication throws
 * IllegalArgumentException for unknown keys, wrong types or bad values, and returns null for a
 * valid publication that doesn't apply: unavailable, partial rollout, no matching ABI, not newer,
 * or needing a higher SDK.
 */
package com.dw.communication;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayPublicationParser {
    /**
     * Exact whitelist of top-level keys; any other key makes the whole document invalid.
     */
    public static final HashSet ALLOWED_KEYS = new HashSet(
            Arrays.asList(
                    "schemaVersion",
                    "packageName",
                    "track",
                    "available",
                    "versionCode",
                    "versionName",
                    "checkedAt",
                    "minSdk",
                    "platform",
                    "abis",
                    "rollout"
            )
    );

    public boolean checking;
    public boolean checked;
    public TextHolder availableUpdate;

    public static TextHolder parsePublication(
            final JSONObject json,
            final int installedVersionCode,
            final int deviceSdk,
            final String[] supportedAbis,
            final long nowMillis
    ) {
        if (installedVersionCode <= 0 || deviceSdk <= 0 || nowMillis <= 0) {
            throw invalidMetadata();
        }
        for (final Iterator keys = json.keys(); keys.hasNext(); ) {
            if (!ALLOWED_KEYS.contains(keys.next())) {
                throw invalidMetadata();
            }
        }
        // available must be a real JSON boolean, so a string such as "true" is rejected.
        if (readPositiveInt("schemaVersion", json) != 1
                || !"com.dw.communication".equals(readString("packageName", json))
                || !"gamma".equals(readString("track", json))
                || !(json.opt("available") instanceof Boolean)) {
            throw invalidMetadata();
        }
        // platform is optional, but when present it must equal "android".
        if (json.has("platform")
                && !"android".equals(readString("platform", json))) {
            throw invalidMetadata();
        }
        final String checkedAt = readString("checkedAt", json);
        // Every RuntimeException in this block, including Instant.parse failures and
        // invalidMetadata thrown here, becomes a fresh invalidMetadata, so callers see one
        // exception type.
        try {
            if (!checkedAt.endsWith("Z")) {
                throw invalidMetadata();
            }
            final long checkedMillis = Instant.parse(checkedAt).toEpochMilli();
            // A checkedAt up to 300000 ms (five minutes) ahead of nowMillis is tolerated; anything
            // later, or at or before the epoch, is rejected.
            if (checkedMillis <= 0
                    || checkedMillis > nowMillis + 300_000) {
                throw invalidMetadata();
            }
            // An unavailable publication is valid but offers nothing, so null returns before
            // versionCode and later fields are required.
            if (!json.optBoolean("available")) {
                return null;
            }
            final int versionCode = readPositiveInt("versionCode", json);
            final int minSdk = readPositiveInt("minSdk", json);
            final String versionName = readString("versionName", json);
            // Must start with a digit and be 1 to 64 characters: "2.4.1-beta" passes, "v2.4"
            // fails.
            if (!versionName.matches("[0-9][A-Za-z0-9.+_-]{0,63}")) {
                throw invalidMetadata();
            }
            if (json.has("rollout")) {
                final JSONObject rollout = json.optJSONObject("rollout");
                final JSONArray countries = rollout == null
                        ? null
                        : rollout.optJSONArray("countries");
                // Only a completed rollout to countries ["*"] counts; any other rollout returns
                // null rather than throwing.
                if (rollout == null
                        || !"completed".equals(rollout.optString("status"))
                        || countries == null
                        || countries.length() != 1
                        || !"*".equals(countries.opt(0))) {
                    return null;
                }
            }
            if (json.has("abis")) {
                final JSONArray abis = json.optJSONArray("abis");
                if (abis == null
                        || abis.length() == 0
                        || abis.length() > 5) {
                    throw invalidMetadata();
                }
                boolean matches = false;
                for (int index = 0; index < abis.length(); index++) {
                    final Object value = abis.opt(index);
                    if (!(value instanceof String)
                            || !((String) value).matches(
                                    "universal|arm64-v8a|armeabi-v7a"
                                            + "|x86|x86_64"
                            )) {
                        throw invalidMetadata();
                    }
                    // "universal" matches any device, and a null supportedAbis matches only
                    // "universal"; every entry is still validated after a match.
                    matches |= "universal".equals(value)
                            || supportedAbis != null
                            && Arrays.asList(supportedAbis).contains(value);
                }
                if (!matches) {
                    return null;
                }
            }
            // versionCode 42 over installed 41, with minSdk 26 on SDK 34, returns the name;
            // installed 42 returns null.
            return versionCode > installedVersionCode
                    && minSdk <= deviceSdk
                    ? new TextHolder(versionName)
                    : null;
        } catch (RuntimeException exception) {
            throw invalidMetadata();
        }
    }

    public static int readPositiveInt(
            final String key,
            final JSONObject json
    ) {
        final Object value = json.opt(key);
        // Doubles and numeric strings are rejected, and a Long passes only if it fits a positive
        // int, so 3000000000 fails.
        if (!(value instanceof Integer) && !(value instanceof Long)) {
            throw invalidMetadata();
        }
        final long parsed = ((Number) value).longValue();
        if (parsed <= 0 || parsed > Integer.MAX_VALUE) {
            throw invalidMetadata();
        }
        return (int) parsed;
    }

    public static String readString(
            final String key,
            final JSONObject json
    ) {
        final Object value = json.opt(key);
        if (!(value instanceof String) || ((String) value).length() > 128) {
            throw invalidMetadata();
        }
        return (String) value;
    }

    public static IllegalArgumentException invalidMetadata() {
        return new IllegalArgumentException("Invalid Play publication metadata");
    }
}
