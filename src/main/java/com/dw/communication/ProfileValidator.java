/*
 * Validates JSON request bodies keyed by a method name such as profile.search. isValidRequest
 * first caps the serialized size, then checks allowed keys, exact key counts and each field with
 * the type and range helpers below; an unknown method name, wrong type or missing required field
 * yields false rather than an exception.
 */
package com.dw.communication;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProfileValidator {
    public static final int DEFAULT_STATE;
    private static final Pattern INTEGER_PATTERN = Pattern.compile("[0-9]{1,9}");

    static {
        DEFAULT_STATE = 0;
        new HashSet<>(Arrays.asList("/assets/professional-network.html", "/assets/professional-network-native.js", "/assets/professional-network.js", "/assets/professional-network.css"));
        new HashSet<>(Arrays.asList("close-outline", "person-outline", "save-outline", "refresh-outline", "search-outline", "chevron-forward-outline", "arrow-back-outline", "person-add-outline", "chatbubble-outline", "business-outline", "add-outline"));
    }

    /**
     * The text form must be 1 to 9 digits, so negatives, decimals such as 7.0 and exponent forms
     * fail before the inclusive range check.
     */
    public static boolean isIntegerInRange(Object obj, int i, int i2) {
        return ((obj instanceof Number) && INTEGER_PATTERN.matcher(obj.toString()).matches() && ((Number) obj).longValue() >= ((long) i) && ((Number) obj).longValue() <= ((long) i2));
    }

    /**
     * Keys are only checked against the allowed list, not required to be present, so an empty
     * object passes.
     */
    public static boolean hasOnlyKeys(JSONObject jSONObject, String... strArr) {
        HashSet hashSet = new HashSet(Arrays.asList(strArr));
        Iterator itKeys = jSONObject.keys();
        while (itKeys.hasNext()) {
            if (!hashSet.contains(itKeys.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The second argument is the maximum element count and the third the maximum code points per
     * element; each element must be a string of at least one code point, and an empty array
     * passes.
     */
    public static boolean isTextArrayInRange(Object obj, int i, int i2) {
        if ((obj instanceof JSONArray)) {
            JSONArray jSONArray = (JSONArray) obj;
            if (jSONArray.length() <= i) {
                for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                    if (!isSafeText(jSONArray.opt(i3), 1, i2)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isValidRequest(String str, JSONObject jSONObject) {
        // The limit applies to the UTF-8 bytes of the serialized object, escapes included; a null
        // object is rejected.
        if (jSONObject != null && jSONObject.toString().getBytes(StandardCharsets.UTF_8).length <= 16384) {
            return switch (str) {
                case "profile.self" -> jSONObject.length() == 0;
                // A length of exactly 1 together with a valid profileId means that key is the only
                // one present.
                case "profile.detail", "contact.request", "contact.open" -> jSONObject.length() == 1 && isIdString(jSONObject.opt("profileId"));
                // query must always be a string, since opt returns null for a missing key; with
                // companyId it may be empty, without it it needs at least 2 code points.
                case "profile.search" -> hasOnlyKeys(jSONObject, "query", "companyId", "limit", "afterId") && (!jSONObject.has("companyId") || isIdString(jSONObject.opt("companyId"))) && isSafeText(jSONObject.opt("query"), jSONObject.has("companyId") ? 0 : 2, 80) && (!jSONObject.has("limit") || isIntegerInRange(jSONObject.opt("limit"), 1, 20)) && (!jSONObject.has("afterId") || isIdString(jSONObject.opt("afterId")));
                case "company.search" -> hasOnlyKeys(jSONObject, "query", "limit") && isSafeText(jSONObject.opt("query"), 2, 160) && (!jSONObject.has("limit") || isIntegerInRange(jSONObject.opt("limit"), 1, 10));
                case "company.check" -> jSONObject.length() == 1 && isSafeText(jSONObject.opt("name"), 2, 160);
                case "company.create" -> jSONObject.length() == 2 && isIdString(jSONObject.opt("checkId")) && Boolean.TRUE.equals(jSONObject.opt("confirmed"));
                // Nine keys that all appear on the allowed list means every one is present; only
                // companyId may be JSON null.
                case "profile.save" -> jSONObject.length() == 9 && hasOnlyKeys(jSONObject, "directoryOptIn", "revision", "jobTitle", "companyId", "industry", "skills", "languages", "helpWith", "timeZone") && (jSONObject.opt("directoryOptIn") instanceof Boolean) && isIntegerInRange(jSONObject.opt("revision"), 0, 999999999) && ((jSONObject.opt("companyId") == JSONObject.NULL || isIdString(jSONObject.opt("companyId"))) && isSafeText(jSONObject.opt("jobTitle"), 0, 120) && isSafeText(jSONObject.opt("industry"), 0, 100) && isSafeText(jSONObject.opt("helpWith"), 0, 600) && isSafeText(jSONObject.opt("timeZone"), 0, 64) && isTextArrayInRange(jSONObject.opt("skills"), 20, 48) && isTextArrayInRange(jSONObject.opt("languages"), 12, 40));
                default -> false;
            };
        }
        return false;
    }

    public static boolean isSafeText(Object obj, int i, int i2) {
        if ((obj instanceof String)) {
            String str = (String) obj;
            // Lengths count code points, so a surrogate pair counts once; (?s) lets .* cross line
            // breaks so a control character after a second line break is still found, and the
            // class covers U+0000-U+001F and U+007F-U+009F.
            return str.codePointCount(0, str.length()) >= i && str.codePointCount(0, str.length()) <= i2 && !str.matches("(?s).*[\\x00-\\x1f\\x7f-\\x9f].*");
        }
        return false;
    }

    public static boolean isIdString(Object obj) {
        return (obj instanceof String) && StreamUtils.isUuid((String) obj);
    }
}
