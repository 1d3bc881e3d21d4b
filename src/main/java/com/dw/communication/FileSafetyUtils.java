/*
 * Static validation helpers. They provide patterns for a byte-range value, bucket names and
 * lowercase SHA-256 hex, a fixed set of app ids, a relative-path filter and a directory
 * containment test.
 */
package com.dw.communication;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class FileSafetyUtils {
    /**
     * Matches text such as "bytes 0-499/1234", capturing the start, end and total. Case is
     * ignored, so "BYTES" matches too.
     */
    public static final Pattern rangePattern = Pattern.compile(
            "bytes\\s+(\\d+)-(\\d+)/(\\d+)",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Accepts names of 3 to 64 characters: a lowercase letter or digit first, then lowercase
     * letters, digits or hyphens.
     */
    public static final Pattern bucketNamePattern = Pattern.compile(
            "^[a-z0-9][a-z0-9-]{2,63}$"
    );
    /**
     * Needs exactly 64 lowercase hex characters; uppercase digests do not match.
     */
    public static final Pattern sha256Pattern = Pattern.compile("^[a-f0-9]{64}$");
    public static final Set allowedAppIds = Collections.unmodifiableSet(new HashSet(Arrays.asList(
            "antaryatra-v2",
            "eagle-trail-v1",
            "eagle-sudoku-v1",
            "eagle-academy-v1",
            "eagle-languages-v1",
            "eagle-grid-v1",
            "eagle-language-duel-v1",
            "eagle-word-quest-v1",
            "eagle-grand-prix-v1",
            "eagle-relay-v1"
    )));
    public static final Set blockedExtensions = Collections.unmodifiableSet(new HashSet(Arrays.asList(
            ".apk", ".dex", ".jar", ".so",
            ".js", ".mjs", ".cjs",
            ".wasm", ".py", ".lua",
            ".exe", ".dll", ".bat", ".cmd", ".ps1", ".sh"
    )));

    /**
     * Backslashes become slashes before the checks, so media\a.png passes as media/a.png. A NUL
     * character fails, and so does "content/run.JS", because the extension test uses the
     * lowercased path. Null, empty and over-180-character values also fail.
     */
    public static boolean isSafeRelativePath(String value) {
        if (value != null && !value.isEmpty() && value.length() <= 180) {
            value = value.replace('\\', '/');
            if (!value.startsWith("/")
                    && !value.contains("../")
                    && !value.contains("//")
                    && value.indexOf(0) < 0
                    && (value.startsWith("content/")
                    || value.startsWith("media/")
                    || value.startsWith("credits/")
                    || value.startsWith("validation/"))) {
                String lower = value.toLowerCase(Locale.ROOT);
                for (String ext : (Set<String>) blockedExtensions) {
                    if (lower.endsWith(ext)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isWithinDirectory(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as /data/app2 from passing for
            // /data/app, and it also means the directory itself does not count as inside.
            // Canonical paths resolve ".." and links, and any error gives false.
            String basePath = dir.getCanonicalPath() + File.separator;
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath);
        } catch (Exception e) {
            return false;
        }
    }
}
