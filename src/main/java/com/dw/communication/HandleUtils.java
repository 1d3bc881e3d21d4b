/*
 * Static helpers that turn user text into lowercase handle forms and build an @mention for a
 * ContactRequest. buildMention tries each source in turn and passes most candidates through
 * sanitizeName, which keeps only lowercase ASCII letters, digits and single underscores.
 */
package com.dw.communication;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class HandleUtils {

    /**
     * Accepts 6 to 128 ASCII letters, digits, underscores or hyphens; isValidHandle trims before
     * matching.
     */
    public static final Pattern HANDLE_PATTERN = Pattern.compile("[A-Za-z0-9_-]{6,128}");

    public static final Pattern DISALLOWED_HANDLE_CHARS = Pattern.compile("[^a-z0-9_]+");

    public static String normalize(String value) {
        // Null yields an empty string, so callers never receive null.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    public static String toAlphanumeric(String value) {
        String normalized = normalize(value);
        StringBuilder output = new StringBuilder(normalized.length());

        for (int index = 0; index < normalized.length(); index++) {
            char character = normalized.charAt(index);
            // isLetterOrDigit is Unicode-aware, so accented letters and non-Latin digits survive
            // here, unlike in sanitizeName's ASCII-only filter.
            if (Character.isLetterOrDigit(character)) {
                output.append(character);
            }
        }
        return output.toString();
    }

    // Uses the first usable source: nickname, display name, e-mail local part, then the id's last eight characters.
    public static String buildMention(ContactRequest request) {
        if (request == null) {
            return "";
        }

        String nickname = CommunicatorUtils.normalizeHandle(request.normalizedKey);
        // The nickname is used only when validateNickname returns an empty result.
        if (CommunicatorUtils.validateNickname(nickname).isEmpty()) {
            return "@" + nickname;
        }

        String displayName = sanitizeName(request.displayName);
        if (displayName.length() >= 2) {
            return "@" + displayName;
        }

        String email = normalize(request.email);
        int separator = email.indexOf('@');
        String usernamePart = separator > 0 ? email.substring(0, separator) : email;
        String stableUsername = sanitizeName(usernamePart);
        if (stableUsername.length() >= 2) {
            return "@" + stableUsername;
        }

        String requestId = normalize(request.requestId);
        String stableSuffix = sanitizeName(
                requestId.length() > 8 ? requestId.substring(requestId.length() - 8) : requestId
        );
        // A suffix starting with a digit already gained "member_" in sanitizeName, so it isn't
        // doubled: an id ending "12345678" gives "@member_12345678".
        return stableSuffix.isEmpty() ? "" : "@" + (stableSuffix.startsWith("member_") ? stableSuffix : "member_" + stableSuffix);
    }

    public static String sanitizeName(String value) {
        String result = normalize(value);
        // Each run of other characters becomes one underscore: " Ann--Lee! " gives "ann_lee_", and
        // the trim below leaves "ann_lee".
        result = DISALLOWED_HANDLE_CHARS.matcher(result).replaceAll("_");
        result = result.replaceAll("_+", "_");
        result = result.replaceAll("^_+|_+$", "");
        if (result.isEmpty()) {
            return "";
        }

        if (!Character.isLetter(result.charAt(0))) {
            result = "member_".concat(result);
        }
        // The cap applies after the prefix, so at most 63 characters come back; a one-letter
        // result is padded to two, meeting buildMention's minimum length of 2.
        if (result.length() > 63) {
            result = result.substring(0, 63);
        }
        if (result.length() == 1) {
            result = result.concat("_");
        }
        return result;
    }

    public static boolean isValidHandle(String value) {
        return value != null && HANDLE_PATTERN.matcher(value.trim()).matches();
    }
}
