/*
 * Static checks that a URL's scheme, host and path point at the app's local assets, plus a pattern
 * for short identifiers.
 */
package com.dw.communication;

import java.util.regex.Pattern;

public abstract class AssetUrlChecker {
    /**
     * Matches 1 to 64 characters: a letter, underscore or dollar sign first, then up to 63 more
     * that may also be digits.
     */
    public static final Pattern identifierPattern = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]{0,63}");

    public static boolean isAssetUrl(String scheme, String host, String path, String pathPrefix) {
        // Scheme and host compare case-insensitively, but the path prefix match is case-sensitive.
        return scheme != null && "https".equalsIgnoreCase(scheme) && host != null && "appassets.androidplatform.net".equalsIgnoreCase(host) && path != null && path.startsWith(pathPrefix);
    }
}
