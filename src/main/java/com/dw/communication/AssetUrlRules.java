/*
 * Decides whether a URL may be loaded as a mini-app asset. It must be an absolute https URL on the
 * fixed asset host, with no port or user info. Its path must be normalized and free of dot
 * segments, and must lie under the app's own pack directory or the shared mini-app directory. The
 * query is then limited by path: none for shared files, a bare version parameter for the app's
 * other files, and for the index page a daily or practice query that only the eagle-trail app may
 * carry.
 */
package com.dw.communication;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AssetUrlRules {
    private static final String ASSET_HOST = "appassets.androidplatform.net";
    private static final String ASSET_PATH = "/assets/";
    private static final String ASSET_SCHEME = "https";
    /**
     * Callers use matches(), so the whole query must fit and the parameters must come in exactly
     * this order, e.g. practice=1&seed=42&difficulty=easy&fresh=7.
     */
    public static final Pattern PRACTICE_PATTERN = Pattern.compile("practice=1&seed=([0-9]{1,10})&difficulty=(easy|medium|hard)&fresh=[0-9]{1,20}");
    public static final Pattern DAILY_PATTERN = Pattern.compile("daily=[0-9]{1,20}");
    public static final Pattern VERSION_PATTERN = Pattern.compile("v=[0-9]{1,10}");
    private static final Pattern DIRECT_BLOB_PATTERN = Pattern.compile("/downloads/releases/prince/blobs/[0-9a-f]{64}\\.(json|png|webp|jpg|jpeg|ogg|mp3|wav|m4a)");

    /**
     * Returns null for a blank string or one URI.create rejects; a relative reference still parses
     * and is then turned away by the scheme check in the caller.
     */
    private static URI parseAbsoluteUri(String rawUrl) {
        if (rawUrl.trim().isEmpty()) {
            return null;
        }
        try {
            return URI.create(rawUrl.trim());
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    public static boolean isAllowedAssetUrl(String rawUrl, MiniAppInfo app) {
        if (app == null) {
            return false;
        }
        URI uri = parseAbsoluteUri(rawUrl);
        if (uri != null && ASSET_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            if (ASSET_HOST.equalsIgnoreCase(uri.getHost())) {
                // An explicit port, even 443, or any user info makes the URL fail.
                if (uri.getPort() == -1 && uri.getUserInfo() == null) {
                    String strRawPath = uri.getRawPath();
                    String strPath = uri.getPath();
                    // Rejects encoded dots in the raw path, literal '..', and any path that
                    // normalize() would change, such as one with a './' segment.
                    if (strRawPath == null || strPath == null || strRawPath.toLowerCase(Locale.ROOT).contains("%2e") || strPath.contains("..") || !strPath.equals(uri.normalize().getPath())) {
                        return false;
                    }
                    // The app's own prefix; a path outside it passes only if it lies under the
                    // shared directory.
                    String str = ASSET_PATH + app.packUrl;
                    if (!strPath.startsWith(str)) {
                        if (!strPath.startsWith("/assets/miniapps/shared/")) {
                            return false;
                        }
                    }
                    if (strPath.startsWith("/assets/miniapps/shared/")) {
                        if (uri.getRawQuery() != null) {
                            return false;
                        }
                    } else if (uri.getRawQuery() != null) {
                        // The app's other files accept only a query of the form v=digits, e.g.
                        // v=12; a query on the index page is allowed only for eagle-trail.
                        if (!strPath.equals(str + "index.html")) {
                            return VERSION_PATTERN.matcher(uri.getRawQuery()).matches();
                        }
                        if (!"eagle-trail".equals(app.id)) {
                            return false;
                        }
                        return isAllowedEagleTrailQuery(uri.getRawQuery());
                    }
                    // Reached for an app or shared path that has no query.
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private static boolean isAllowedEagleTrailQuery(String query) {
        Matcher matcher;
        if (query == null) {
            return false;
        }
        if (!DAILY_PATTERN.matcher(query).matches()) {
            matcher = PRACTICE_PATTERN.matcher(query);
            if (!matcher.matches()) {
                return false;
            }
        } else {
            // A daily query is accepted without further checks.
            return true;
        }
        // The practice seed must fit in an unsigned 32-bit value.
        try {
            // Ten digits can exceed the int range, hence the long: seed 4294967295 passes and
            // 4294967296 fails.
            return Long.parseLong(matcher.group(1)) <= 4294967295L;
        } catch (NumberFormatException unused) {
            return false;
        }
    }
}
