/*
 * Normalizes invitation codes and pulls them out of accepted invite links. parseLink returns a
 * code only when the cleaned value is exactly eight characters from the allowed alphabet, and null
 * otherwise.
 */
package com.dw.communication;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed invitation code.
 */
public final class InviteCode {
    /**
     * The digits 0 and 1 are outside the alphabet, so a code containing them is invalid.
     */
    public static final Pattern CODE_PATTERN = Pattern.compile("^[A-Z2-9]{8}$");
    public static final Pattern LINK_PATTERN =
            Pattern.compile("(?:^|&)(?:code|invite)=([^&]+)", Pattern.CASE_INSENSITIVE);
    public final String code;

    public InviteCode(String value) {
        // Non-alphanumerics are stripped and the rest uppercased, e.g. "ab-cd 2345" becomes
        // "ABCD2345", which is valid; null becomes an empty code.
        code = value == null ? "" : value.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
    }

    public static InviteCode parseLink(String value) {
        // URI.create throws IllegalArgumentException for malformed input instead of returning
        // null.
        URI uri = URI.create(value == null ? "" : value.trim());
        String raw = null;
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if ("eagle".equalsIgnoreCase(uri.getScheme())
                && "contact".equalsIgnoreCase(uri.getHost())
                && "/invite".equalsIgnoreCase(uri.getPath())) {
            Matcher matcher = LINK_PATTERN.matcher(query);
            if (matcher.find()) raw = matcher.group(1);
        } else if ("https".equalsIgnoreCase(uri.getScheme())
                && ("invites.example".equalsIgnoreCase(uri.getHost())
                        || "preview.example"
                                .equalsIgnoreCase(uri.getHost()))) {
            Matcher matcher = LINK_PATTERN.matcher(query);
            if (matcher.find()) raw = matcher.group(1);
            else if (uri.getPath() != null && uri.getPath().startsWith("/invite/")) {
                raw = uri.getPath().substring("/invite/".length());
            }
        } else {
            // Other schemes and hosts give an empty code, which fails validation; an unmatched
            // link leaves null, which the constructor also turns into an empty code.
            raw = "";
        }
        InviteCode invite = new InviteCode(raw);
        return invite.isValid() ? invite : null;
    }

    public final boolean isValid() {
        return CODE_PATTERN.matcher(code).matches();
    }
}
