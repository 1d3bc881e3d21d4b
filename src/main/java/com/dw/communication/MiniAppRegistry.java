/*
 * Holds a fixed, read-only catalog of three mini apps, each slug mapped to a game id and asset
 * root. It checks URLs against that catalog in two ways. parseMiniAppPath pulls a slug and a
 * relative file out of a URL or path. isValidDownloadUrl accepts only exact download URL shapes
 * under one host and prefix. Both accept only slugs in the catalog.
 */
package com.dw.communication;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Catalog of bundled mini apps: slug -> {game id, local asset root}. Asset paths and download
 * URLs for a slug not in this catalog are rejected. */
public abstract class MiniAppRegistry {
    public static final Map<String, KeyValue> miniApps;

    static {
        Map<String, KeyValue> m = new LinkedHashMap<>();
        m.put("jatayu-sky-quest", new KeyValue("jatayu_sky_quest", "miniapps/jatayu-sky-quest/"));
        m.put("eagle-prince", new KeyValue("eagle_prince_art", "miniapps/eagle-prince/"));
        m.put("dead-mile", new KeyValue("dead_mile", "miniapps/dead-mile/"));
        // LinkedHashMap keeps insertion order for iteration; the unmodifiable wrapper stops
        // callers from changing the catalog.
        miniApps = Collections.unmodifiableMap(m);
    }

    static final String DOWNLOAD_HOST = "cdn.example";
    private static final String DOWNLOAD_PATH_PREFIX = "/games/";
    public static final Pattern SLUG_PATTERN = Pattern.compile("^[A-Za-z0-9._-]{1,64}$");

    public static boolean isKnownApp(String slug) {
        return slug != null && miniApps.containsKey(slug);
    }
    /** @return { slug, file } or null when the URL is not one of our install folders. */
    public static String[] parseMiniAppPath(String url) {
        if (url == null || url.isEmpty()) return null;
        String path = url.replace('\\', '/');
        int scheme = path.indexOf("://");
        if (scheme > 0) {
            int slash = path.indexOf('/', scheme + 3);
            if (slash > 0) path = path.substring(slash);
        }
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        int fragment = path.indexOf('#');
        if (fragment >= 0) path = path.substring(0, fragment);
        final String marker = "/miniapps/";
        // Only the first "/miniapps/" is used; the slug is the segment right after it.
        int markerIndex = path.indexOf(marker);
        if (markerIndex < 0) return null;
        String rest = path.substring(markerIndex + marker.length());
        int slash = rest.indexOf('/');
        if (slash < 0) return null;
        String slug = rest.substring(0, slash);
        if (!isKnownApp(slug)) return null;
        String file;
        try {
            // Decoded after the slug check, so "img%20a.png" becomes "img a.png". A malformed
            // escape falls back to the raw text, and both forms must still pass FileVerifier.
            file = URLDecoder.decode(rest.substring(slash + 1), "UTF-8");
        } catch (Exception malformedEscape) {
            file = rest.substring(slash + 1);
        }
        if (file.isEmpty() || !FileVerifier.isSafeRelativePath(file)) return null;
        return new String[]{slug, file};
    }
    // Accepts only https URLs of the form <prefix>{slug}/{current|version}/manifest.json for manifests
    // and <prefix>{slug}/{version}/pack.zip for archives.
    public static boolean isValidDownloadUrl(String url, String kind) {
        // Rejects any "..", backslash or NUL character, and anything over 300 characters, before
        // splitting.
        if (url == null || !url.startsWith("https://" + DOWNLOAD_HOST + DOWNLOAD_PATH_PREFIX)
                || url.contains("..") || url.contains("\\") || url.indexOf(0) >= 0 || url.length() > 300) return false;
        String rest = url.substring(("https://" + DOWNLOAD_HOST + DOWNLOAD_PATH_PREFIX).length());
        // For "eagle-prince/current/manifest.json" the parts are slug, "current" and file, which
        // passes as a manifest; as an archive it fails, because isValidVersionName rejects
        // "current".
        String[] parts = rest.split("/");
        if (parts.length != 3 || !isKnownApp(parts[0])) return false;
        if ("manifest".equals(kind)) {
            return ("current".equals(parts[1]) || isValidVersionName(parts[1])) && "manifest.json".equals(parts[2]);
        }
        return "archive".equals(kind) && isValidVersionName(parts[1]) && "pack.zip".equals(parts[2]);
    }
    public static boolean isValidVersionName(String version) {
        // A version is 1 to 64 letters, digits, dots, underscores or hyphens, excluding the word
        // "current".
        return version != null && SLUG_PATTERN.matcher(version).matches() && !"current".equals(version);
    }
}
