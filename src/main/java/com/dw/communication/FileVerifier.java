/*
 * Static checks for downloaded files and their paths. One hashes a file with SHA-256 and compares
 * it against an expected hex digest and size. Others validate slugs, identifiers, relative paths,
 * download URLs and canonical containment.
 */
package com.dw.communication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class FileVerifier {

    /**
     * Slugs are 3 to 64 characters of lowercase letters, digits and hyphens, not starting with a
     * hyphen; identifiers start with a letter and use underscores instead of hyphens.
     */
    public static final Pattern SLUG_PATTERN = Pattern.compile("^[a-z0-9][a-z0-9-]{2,63}$");
    public static final Pattern IDENTIFIER_PATTERN = Pattern.compile("^[a-z][a-z0-9_]{2,63}$");
    public static final Pattern SHA256_PATTERN = Pattern.compile("^[a-f0-9]{64}$");

    public static boolean verifyFile(File file, String expectedSha256, long expectedSize) throws IOException, NoSuchAlgorithmException {
        // A negative expectedSize skips the size check; a missing file, malformed digest text or
        // size mismatch returns false before any hashing.
        if (!file.isFile() || !isSha256Hex(expectedSha256)
                || (expectedSize >= 0L && file.length() != expectedSize)) {
            return false;
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        // The expected digest is lowercased because toHex emits lowercase, so uppercase input
        // still matches.
        return toHex(digest.digest()).equals(expectedSha256.toLowerCase(Locale.ROOT));
    }

    public static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte item : bytes) {
            // Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff" and 10 becomes
            // "0a".
            out.append(String.format(Locale.ROOT, "%02x", Byte.valueOf(item)));
        }
        return out.toString();
    }

    /**
     * Backslashes count as slashes. Rejects null, empty, over 180 characters, a leading slash,
     * "../", a final "..", "//", NUL and colons.
     */
    public static boolean isSafeRelativePath(String value) {
        if (value == null || value.isEmpty() || value.length() > 180) {
            return false;
        }
        String slashes = value.replace('\\', '/');
        return !(slashes.startsWith("/") || slashes.contains("../") || slashes.contains("//")
                || slashes.equals("..") || slashes.endsWith("/..")
                || slashes.indexOf('\0') >= 0 || slashes.contains(":"));
    }

    public static boolean isInside(File parent, File child) {
        try {
            // The trailing separator stops a sibling such as /data/app2 from matching the parent
            // /data/app. Canonical paths resolve .. and symbolic links first, and a child equal to
            // the parent also counts as inside.
            String parentPath = parent.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(parentPath)
                    || child.getCanonicalPath().equals(parent.getCanonicalPath());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isGamePackUrl(String value) {
        return value != null && value.startsWith("https://downloads.vendor.example/games/")
                && !value.contains("..") && !value.contains("\\") && value.indexOf('\0') < 0
                && value.endsWith("/pack.zip") && value.length() < 300;
    }

    public static boolean isSha256Hex(String value) {
        return value != null && SHA256_PATTERN.matcher(value.toLowerCase(Locale.ROOT)).matches();
    }
}
