/*
 * Installs, verifies and indexes signed language packs kept in the app's private files area. Each
 * pack is a single file: a magic header, a signed JSON manifest, and payload bytes that the
 * manifest lists with offsets and SHA-256 digests. install checks the whole file, checks the
 * manifest signature, extracts and checks each payload in a staging directory, moves the result to
 * installed/id/version, and keeps a copy of the pack in the packs directory. reloadIndex rebuilds
 * the in-memory list from the packs directory and keeps only packs whose installed directory
 * exists. The constructor builds the verification key, indexes existing packs, installs any
 * bundled assets, and then indexes again.
 */
package com.dw.communication;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LanguagePackManager {

    /**
     * Base64 of an X.509-encoded EC public key. Every manifest signature is checked against it
     * with SHA256withECDSA.
     */
    private static final String TRUSTED_PUBLIC_KEY_BASE64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEVcKoBzX43QoeifTkPZdB3frfa8usiPm+wbYtN9GhXFrlIHBPR2K3NUp8YY+V6Zd5W3Eog1e7c5j1/zKZahqovw==";
    private static final String ASSET_DIR = "language-packs";
    /**
     * Upper bound on a whole pack file in bytes, which is 1.5 GiB. Both streamed input and on-disk
     * files are checked against it.
     */
    private static final long MAX_PACK_BYTES = 1610612736L;
    private static final int MAX_FILES = 128;
    /**
     * Engine name recorded for a pack whose manifest has no "engine" field.
     */
    private static final String ENGINE = "dw-open-model-v1";

    /**
     * The first eight ASCII bytes of every pack file. readSignedPack compares them before it reads
     * anything else.
     */
    public static final byte[] MAGIC = "DWPACK1\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * Holds one retained copy of each installed pack, named id-version.dwpack, with a .sha256
     * sidecar beside it. reloadIndex scans only this directory.
     */
    public final File packsDir;
    public final File installedDir;
    /**
     * Holds temporary incoming files, .partial download files, and the per-install extraction
     * directories before they are moved into installedDir.
     */
    public final File stagingDir;
    public final PublicKey trustKey;
    /**
     * Filled only by reloadIndex, which clears and sorts it under this object's lock. Readers
     * either scan it directly or take a copy through listPacks.
     */
    public final ArrayList installedPacks = new ArrayList();

    public LanguagePackManager(Context context) {
        Context appContext = context.getApplicationContext();
        File base = new File(appContext.getFilesDir(), "dw-language-packs");
        packsDir = new File(base, "packs");
        installedDir = new File(base, "installed");
        stagingDir = new File(base, "staging");
        packsDir.mkdirs();
        installedDir.mkdirs();
        stagingDir.mkdirs();
        try {
            byte[] key = Base64.decode(TRUSTED_PUBLIC_KEY_BASE64, Base64.DEFAULT);
            KeyFactory factory = KeyFactory.getInstance("EC");
            trustKey = factory.generatePublic(new X509EncodedKeySpec(key));
        } catch (Exception e) {
            throw new IllegalStateException("DW language-pack trust key is invalid", e);
        }
        // Indexing before the bundled assets are installed lets install compare each asset against
        // versions already present. A bundled pack with the same or a lower version is therefore
        // skipped.
        reloadIndex();
        try {
            // If the asset directory is missing or cannot be listed, the exception is swallowed
            // and no bundled packs are installed.
            String[] assets = appContext.getAssets().list(ASSET_DIR);
            if (assets != null) {
                for (int i = 0; i < assets.length; i++) {
                    String asset = assets[i];
                    if (asset == null || !asset.endsWith(".dwpack"))
                        continue;
                    // A bundled pack that cannot be opened is skipped; the others are still installed.
                    try (InputStream input = appContext.getAssets().open(ASSET_DIR + "/" + asset)) {
                        // An empty expected checksum skips the whole-file digest comparison; the
                        // signature and per-payload checks still apply.
                        installStream(input, "");
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
        reloadIndex();
    }

    /**
     * Matches exact id and version by plain string equality, so the id must already be in the
     * trimmed, lowercase form that normalizeId produces. Returns null if no indexed pack matches.
     */
    public synchronized LanguagePack findInstalled(int version, String id) {
        for (int i = 0; i < installedPacks.size(); i++) {
            LanguagePack item = (LanguagePack) installedPacks.get(i);
            if (item.id.equals(id) && item.version == version)
                return item;
        }
        return null;
    }

    /**
     * Only builds the path and does not create the file. For example, id " EN-de " and version 3
     * give staging/en-de-3.partial. An invalid id throws SecurityException, and a version below 1
     * throws IllegalArgumentException.
     */
    public File partialFile(int version, String packId) {
        String id = normalizeId(packId);
        if (version < 1)
            throw new IllegalArgumentException("Invalid pack version.");
        return new File(stagingDir, id + "-" + version + ".partial");
    }

    /**
     * Failures are reported in the returned TextFlags rather than thrown. The input file is
     * deleted on every path: after success, after a skip, and after a failure.
     */
    public synchronized TextFlags install(File file, String expectedSha) {
        File staging = null;
        try {
            // A file shorter than 32 bytes cannot hold the magic, both length fields and a 40-byte
            // signature, so it is rejected before any parsing.
            if (!file.isFile() || file.length() < 32L || file.length() > MAX_PACK_BYTES) {
                throw new IllegalArgumentException("Language pack file is invalid.");
            }
            String digest = fileSha256(file);
            String expected = expectedSha == null ? "" : expectedSha.trim().toLowerCase(Locale.US);
            // A non-empty expected value must be exactly 64 hex digits. It is compared against the
            // file digest with MessageDigest.isEqual over the ASCII bytes.
            if (!expected.isEmpty() && (!expected.matches("^[a-f0-9]{64}$")
                    || !MessageDigest.isEqual(digest.toLowerCase(Locale.US).getBytes(StandardCharsets.US_ASCII),
                            expected.toLowerCase(Locale.US).getBytes(StandardCharsets.US_ASCII)))) {
                throw new SecurityException("Language pack checksum does not match.");
            }
            CallbackTask signed = readSignedPack(file);
            JSONObject manifest = (JSONObject) signed.value;
            String id = normalizeId(manifest.optString("id"));
            int version = manifest.optInt("version");
            LanguagePack current = latestPack(id);
            // If the installed version is the same or newer, nothing is extracted. The call still
            // succeeds, with the last flag true, whereas a fresh install at the end returns it
            // false.
            if (current != null && current.version >= version) {
                file.delete();
                return new TextFlags(1, "", true, true);
            }
            // The nanoTime suffix keeps concurrent or repeated attempts in separate directories.
            // mkdirs returns false if the directory already exists, and that aborts the install.
            staging = new File(stagingDir, id + "-" + version + "-" + System.nanoTime());
            if (!staging.mkdirs()) {
                throw new IllegalStateException("Could not prepare language-pack storage.");
            }
            // Every payload is written and hash-checked before the directory is moved. A mismatch
            // throws, and the catch block removes the partly filled staging directory.
            extractPayloads(file, signed, staging);
            writeSynced(new File(staging, "manifest.json"),
                    ((JSONObject) signed.value).toString().getBytes(StandardCharsets.UTF_8));
            File finalDir = new File(new File(installedDir, id), String.valueOf(version));
            if (!finalDir.getParentFile().exists() && !finalDir.getParentFile().mkdirs()) {
                throw new IllegalStateException("Could not create language-pack directory.");
            }
            // Any earlier contents at the target are removed first, so the rename does not collide
            // with an existing directory.
            if (finalDir.exists()) {
                deleteInside(finalDir, installedDir);
            }
            // renameTo can fail, for example across file systems. In that case the tree is copied
            // and the staging directory is deleted.
            if (!staging.renameTo(finalDir)) {
                copyRecursive(staging, finalDir);
                deleteInside(staging, stagingDir);
            }
            // Clearing this reference means a later failure, such as while retaining the pack
            // file, does not try to clean up staging.
            staging = null;
            File retained = new File(packsDir, id + "-" + version + ".dwpack");
            // The retained copy is what reloadIndex verifies and indexes on later starts. The
            // sidecar stores the whole-file digest so that rehashing is not needed.
            copyFileAtomic(file, retained);
            writeSynced(new File(packsDir, retained.getName() + ".sha256"), digest.getBytes(StandardCharsets.US_ASCII));
            file.delete();
            // The index is rebuilt and then queried, which confirms that the new pack passes the
            // same checks used at startup.
            reloadIndex();
            LanguagePack installed = findInstalled(version, id);
            if (installed == null) {
                throw new IllegalStateException("Language pack could not be indexed.");
            }
            return new TextFlags(1, "", true, false);
        } catch (Exception e) {
            if (staging != null) {
                deleteInside(staging, stagingDir);
            }
            file.delete();
            String message = e.getMessage();
            if (message == null || message.trim().isEmpty())
                message = "Language pack could not be installed.";
            // When an exception has no usable message, a fixed generic text is returned instead.
            return new TextFlags(1, message.trim(), false, false);
        }
    }

    /**
     * Copies the stream into a uniquely named file in staging and then hands that file to install.
     * install deletes the file itself, so this method deletes it only when the copy step fails.
     */
    public synchronized TextFlags installStream(InputStream input, String expectedSha) {
        File temp = new File(stagingDir, "incoming-" + System.nanoTime() + ".dwpack");
        try {
            try (FileOutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[65536];
                long total = 0L;
                for (;;) {
                    int n = input.read(buffer);
                    if (n == -1)
                        break;
                    total += n;
                    // The running total is checked before each chunk is written, so at most
                    // MAX_PACK_BYTES bytes ever reach disk.
                    if (total > MAX_PACK_BYTES) {
                        throw new IllegalArgumentException("Language pack is too large.");
                    }
                    output.write(buffer, 0, n);
                }
                // The bytes are flushed to storage before install rereads the file, which happens
                // while this output stream is still open.
                output.getFD().sync();
                return install(temp, expectedSha);
            }
        } catch (Exception e) {
            temp.delete();
            String message = e.getMessage();
            if (message == null || message.trim().isEmpty())
                message = "Language pack could not be installed.";
            return new TextFlags(1, message.trim(), false, false);
        }
    }

    /**
     * Returns a copy, so callers can iterate or modify it without affecting the index held under
     * the lock.
     */
    public synchronized ArrayList<LanguagePack> listPacks() {
        return new ArrayList<>(installedPacks);
    }

    /**
     * Returns the highest version indexed for the id, or null if there is none. For example,
     * versions 2 and 5 give 5. It takes no lock of its own and is called from the synchronized
     * install.
     */
    public LanguagePack latestPack(String id) {
        LanguagePack best = null;
        for (int i = 0; i < installedPacks.size(); i++) {
            LanguagePack item = (LanguagePack) installedPacks.get(i);
            if (item.id.equals(id) && (best == null || item.version > best.version)) {
                best = item;
            }
        }
        return best;
    }

    // Layout: magic, manifest length, manifest, signature length, signature, then the payloads.
    public CallbackTask readSignedPack(File file) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, JSONException {
        // readFully throws EOFException if the file ends before any declared length is satisfied.
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            byte[] magic = new byte[MAGIC.length];
            input.readFully(magic);
            if (!MessageDigest.isEqual(MAGIC, magic)) {
                throw new SecurityException("Not a DW language pack.");
            }
            // The manifest length is a 4-byte big-endian int and must be between 2 bytes and 1
            // MiB.
            int manifestLength = input.readInt();
            if (manifestLength < 2 || manifestLength > 1048576) {
                throw new SecurityException("Language-pack manifest is invalid.");
            }
            byte[] manifestBytes = new byte[manifestLength];
            input.readFully(manifestBytes);
            // The signature length is an unsigned 2-byte value and must be between 40 and 512.
            int signatureLength = input.readUnsignedShort();
            if (signatureLength < 40 || signatureLength > 512) {
                throw new SecurityException("Language-pack signature is invalid.");
            }
            byte[] signatureBytes = new byte[signatureLength];
            input.readFully(signatureBytes);
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(trustKey);
            // Only the manifest bytes are signed. The payloads are covered by the SHA-256 values
            // in that signed manifest, which extractPayloads checks.
            verifier.update(manifestBytes);
            if (!verifier.verify(signatureBytes)) {
                throw new SecurityException("Language pack is not signed by DW.");
            }
            JSONObject manifest = new JSONObject(new String(manifestBytes, StandardCharsets.UTF_8));
            validateManifest(manifest, input.getFilePointer(), file.length());
            // The file pointer now marks where the payloads start, and it is stored in the task's
            // timeoutMillis field for extractPayloads. For example, an 8-byte magic, 4-byte
            // length, 1000-byte manifest, 2-byte length and 72-byte signature put the payloads at
            // offset 1086.
            return new CallbackTask(manifest, input.getFilePointer(), 1);
        }
    }

    /**
     * Creates missing parent directories, overwrites any existing file, and syncs the data to
     * storage before the stream closes.
     */
    public static void writeSynced(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IllegalStateException("Could not create directory.");
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
            output.getFD().sync();
        }
    }

    public void reloadIndex() {
        synchronized (this) {
            installedPacks.clear();
            // Only files accepted by DwPackFilter are considered. A null listing, such as from an
            // unreadable directory, leaves the index empty.
            File[] files = packsDir.listFiles(new DwPackFilter());
            if (files == null)
                return;
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                try {
                    // Each retained pack is re-verified from scratch on every reload. Any
                    // exception for a pack skips only that pack.
                    CallbackTask signed = readSignedPack(file);
                    JSONObject manifest = (JSONObject) signed.value;
                    String id = normalizeId(manifest.optString("id"));
                    int version = manifest.optInt("version");
                    File installedVersion = new File(new File(installedDir, id), String.valueOf(version));
                    // A retained pack without its extracted directory is left out of the index.
                    if (!installedVersion.isDirectory())
                        continue;
                    String sha = readStoredChecksum(file);
                    // A missing or malformed sidecar is replaced by a freshly computed digest, so
                    // the next reload can skip hashing.
                    if (sha.isEmpty()) {
                        sha = fileSha256(file);
                        byte[] shaBytes = sha.getBytes(StandardCharsets.US_ASCII);
                        writeSynced(new File(packsDir, file.getName() + ".sha256"), shaBytes);
                    }
                    installedPacks.add(new LanguagePack(id, version, manifest.optString("name", id),
                            manifest.optString("description"), manifest.optString("type", "model"),
                            manifest.optString("engine", ENGINE),
                            manifest.optString("license"), manifest.optJSONArray("sourceLanguages") == null
                                    ? new JSONArray() : manifest.optJSONArray("sourceLanguages"),
                            manifest.optJSONArray("targetLanguages") == null
                                    ? new JSONArray() : manifest.optJSONArray("targetLanguages"),
                            file, installedVersion, file.length(), sha, manifest));
                } catch (Exception ignored) {
                }
            }
            // The pack list is sorted first by the key from the a_2 extractor and then by the int
            // key from IntKeyComparator.
            Collections.sort(installedPacks,
                    Comparator.comparing(new ai.onnxruntime.a_2(4))
                            .thenComparingInt(new IntKeyComparator(2)));
        }
    }

    /**
     * Reading stops with IllegalArgumentException as soon as the running total passes the limit.
     * For example, with a limit of 128, reading the 129th byte fails.
     */
    public static byte[] readLimited(File file, int limit) throws IOException {
        try (FileInputStream input = new FileInputStream(file);
                ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int total = 0;
            for (;;) {
                int n = input.read(buffer);
                if (n == -1)
                    break;
                total += n;
                if (total > limit) {
                    throw new IllegalArgumentException("File exceeds its limit.");
                }
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        }
    }

    /**
     * Returns the sidecar's 64-character lowercase hex digest. It returns an empty string if the
     * sidecar is missing, longer than 128 bytes, unreadable, or not exactly 64 hex digits.
     */
    public static String readStoredChecksum(File file) {
        try {
            File checksum = new File(file.getParentFile(), file.getName() + ".sha256");
            if (!checksum.isFile() || checksum.length() > 128L)
                return "";
            String value = new String(readLimited(checksum, 128), StandardCharsets.US_ASCII)
                    .trim().toLowerCase(Locale.US);
            return value.matches("^[a-f0-9]{64}$") ? value : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * start is the payload start offset and fileLength is the whole file size. Payloads must be
     * listed in order, each one starting exactly where the previous one ended, beginning at offset
     * 0.
     */
    public static void validateManifest(JSONObject manifest, long start, long fileLength) {
        if (manifest.optInt("schema") != 1) {
            throw new SecurityException("Unsupported language-pack format.");
        }
        // The result is discarded; the call runs only for its SecurityException on an invalid id.
        normalizeId(manifest.optString("id"));
        if (manifest.optInt("version") < 1) {
            throw new SecurityException("Language-pack version is invalid.");
        }
        JSONArray files = manifest.optJSONArray("files");
        if (files == null || files.length() < 1 || files.length() > MAX_FILES) {
            throw new SecurityException("Language-pack file list is invalid.");
        }
        long expectedOffset = 0L;
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            if (file == null)
                throw new SecurityException("Language-pack payload entry is invalid.");
            normalizePath(file.optString("path"));
            // A missing size or offset defaults to -1, which the check below rejects.
            long size = file.optLong("size", -1L);
            long offset = file.optLong("offset", -1L);
            String sha = file.optString("sha256").toLowerCase(Locale.US);
            if (size < 0L || offset != expectedOffset || !sha.matches("^[a-f0-9]{64}$")) {
                throw new SecurityException("Language-pack payload metadata is invalid.");
            }
            expectedOffset += size;
            // A negative sum catches long overflow. For example, with start 1086 and sizes 10 and
            // 20, the offsets must be 0 and 10, and the file must be exactly 1116 bytes long.
            if (expectedOffset < 0L || start + expectedOffset > fileLength) {
                throw new SecurityException("Language-pack payload exceeds the file.");
            }
        }
        if (start + expectedOffset != fileLength) {
            throw new SecurityException("Language pack contains unverified trailing data.");
        }
    }

    /**
     * Writes to a .copying file beside the destination, syncs it, removes any old destination, and
     * then renames. If the rename fails, the bytes are copied a second time and the temporary file
     * is deleted.
     */
    public static void copyFileAtomic(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (!parent.exists() && !parent.mkdirs())
            throw new IllegalStateException("Could not create target directory.");
        File temporary = new File(parent, destination.getName() + ".copying");
        try (FileInputStream input = new FileInputStream(source);
                FileOutputStream output = new FileOutputStream(temporary)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.getFD().sync();
        }
        if (destination.exists() && !destination.delete()) {
            throw new IllegalStateException("Could not replace language pack.");
        }
        if (!temporary.renameTo(destination)) {
            try (FileInputStream input = new FileInputStream(temporary);
                    FileOutputStream output = new FileOutputStream(destination)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
                output.getFD().sync();
            }
            temporary.delete();
        }
    }

    /**
     * Mirrors a directory tree, creating directories as needed and copying each regular file
     * through copyFileAtomic.
     */
    public static void copyRecursive(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists() && !destination.mkdirs()) {
                throw new IllegalStateException("Could not create directory.");
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    copyRecursive(children[i], new File(destination, children[i].getName()));
                }
            }
        } else {
            copyFileAtomic(source, destination);
        }
    }

    /**
     * Deletes value and everything under it, but only when its canonical path lies strictly inside
     * root. Because a separator is appended, root itself is never deleted. A child whose canonical
     * path leads elsewhere, such as a link to outside root, is neither descended into nor deleted.
     * Errors are ignored.
     */
    public static void deleteInside(File value, File root) {
        try {
            String rootPath = root.getCanonicalPath() + File.separator;
            String valuePath = value.getCanonicalPath();
            if (!valuePath.startsWith(rootPath))
                return;
            File[] children = value.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteInside(children[i], root);
                }
            }
            value.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * The manifest must already have been validated by readSignedPack. This method relies on the
     * offsets and sizes having been checked against the file length.
     */
    public static void extractPayloads(File file, CallbackTask pack, File target)
            throws IOException, NoSuchAlgorithmException, JSONException {
        JSONArray files = ((JSONObject) pack.value).getJSONArray("files");
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = files.getJSONObject(i);
                String path = normalizePath(entry.getString("path"));
                long remaining = entry.getLong("size");
                // Even after normalizePath, the canonical-path check in resolveInside decides
                // whether the output stays under target.
                File output = resolveInside(target, path);
                if (output == null) {
                    throw new SecurityException("Unsafe language-pack payload path.");
                }
                File parent = output.getParentFile();
                if (!parent.exists() && !parent.mkdirs()) {
                    throw new IllegalStateException("Could not create pack payload directory.");
                }
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Each payload's absolute position is the payload start offset plus its manifest
                // offset.
                input.seek(pack.timeoutMillis + entry.getLong("offset"));
                try (FileOutputStream stream = new FileOutputStream(output)) {
                    byte[] buffer = new byte[65536];
                    while (remaining > 0L) {
                        // Each read is capped at the smaller of the buffer size and the bytes
                        // still owed. The cast is therefore always within int range.
                        int n = input.read(buffer, 0, (int) Math.min(65536, remaining));
                        if (n < 0) {
                            throw new IllegalStateException("Language-pack payload ended early.");
                        }
                        stream.write(buffer, 0, n);
                        digest.update(buffer, 0, n);
                        remaining -= n;
                    }
                    stream.getFD().sync();
                }
                String actual = toHex(digest.digest());
                String expected = entry.getString("sha256");
                Charset charset = StandardCharsets.US_ASCII;
                // The file is already written when this check runs. On a mismatch the exception
                // leads install to delete the whole staging directory.
                if (!MessageDigest.isEqual(actual.toLowerCase(Locale.US).getBytes(charset),
                        expected.toLowerCase(Locale.US).getBytes(charset))) {
                    throw new SecurityException("Language-pack payload checksum does not match.");
                }
            }
        }
    }

    /**
     * Produces two lowercase hex digits per byte. Masking with 0xff maps a signed byte such as -1
     * to "ff" rather than a negative value.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            builder.append(String.format(Locale.US, "%02x", bytes[i] & 0xff));
        }
        return builder.toString();
    }

    // Returns null when the path would leave the root directory.
    public static File resolveInside(File root, String path) {
        try {
            // An invalid path throws from normalizePath, and the catch below turns that into null.
            File candidate = new File(root, normalizePath(path));
            String rootPath = root.getCanonicalPath() + File.separator;
            if (candidate.getCanonicalPath().startsWith(rootPath)) {
                return candidate;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Trims and lowercases the value, then requires 3 to 64 characters from a–z, 0–9, dot,
     * underscore or hyphen, with a letter or digit first. For example, " EN-de " becomes "en-de",
     * while "ab" is rejected.
     */
    public static String normalizeId(String value) {
        String id = value == null ? "" : value.trim().toLowerCase(Locale.US);
        if (!id.matches("^[a-z0-9][a-z0-9._-]{2,63}$")) {
            throw new SecurityException("Language-pack id is invalid.");
        }
        return id;
    }

    /**
     * Converts backslashes to slashes and strips leading slashes. For example, "\\data\\model.bin"
     * becomes "data/model.bin". Empty paths, "..", any "../" and NUL characters throw
     * SecurityException.
     */
    public static String normalizePath(String value) {
        String path = "";
        if (value != null) {
            path = value.replace('\\', '/').replaceAll("^/+", "");
        }
        if (path.isEmpty() || path.equals("..") || path.contains("../") || path.indexOf(0) >= 0) {
            throw new SecurityException("Language-pack path is invalid.");
        }
        return path;
    }

    /**
     * Streams the whole file through SHA-256 and returns 64 lowercase hex characters.
     */
    public static String fileSha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = input.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        return toHex(digest.digest());
    }

}
