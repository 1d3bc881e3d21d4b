/*
 * Serves media and JSON files from the eagle_prince_art asset pack to a WebView under the
 * /prince-pack/ path, letting files from a downloaded top-up override the pack's own copies. serve
 * turns a request path into a relative name, checks it, then looks first in
 * prince-topup/current/files and then in the AssetPackLoader. runTopUp does the update. It is
 * started by startTopUp or handed to the loader as a callback. It fetches a remote manifest and
 * asks TopUpPlanner for a plan. It then either clears the top-up folder, or downloads each listed
 * file into staging, verifies size and SHA-256, and swaps staging in as current. close sets the
 * closed flag that the top-up loop checks between files.
 */
package com.dw.communication;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.google.android.play.core.assetpacks.AssetPackManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import listeners.StateUpdateListener;
import app.workflow.WorkflowClient;
import org.json.JSONObject;
import util.StringFormatter;

/**
 * Owns the prince-topup folder under the app files dir, which holds the staging, current and old
 * subfolders. runTopUp writes there and serve reads from current.
 */
final class PrinceArtPack {
    private static final String TAG = "PrinceArtPack";
    static final String PACK_NAME = "eagle_prince_art";
    static final String URL_PREFIX = "/prince-pack/";
    static final String BASE_URL = "https://appassets.androidplatform.net" + URL_PREFIX;
    static final String MANIFEST = "prince-pack-manifest.json";
    static final String VPS_MANIFEST = "https://packs.example/prince-pack/current/manifest.json";
    static final String VPS_FILES = "https://packs.example/prince-pack/%s/files/%s";

    private final Activity activity;
    private final boolean bundled;
    private final AssetPackLoader pack;
    private final File topUpRoot;
    /**
     * Volatile because close sets it on the caller's thread while the top-up loop reads it on its
     * own thread between downloads.
     */
    private volatile boolean closed;

    public PrinceArtPack(Activity activity, boolean bundled) {
        this.activity = activity;
        this.bundled = bundled;
        topUpRoot = new File(activity.getFilesDir(), "prince-topup");
        // Passes this::runTopUp into the loader's ConnectionInfo, so a run started from there goes
        // through the same synchronized method as startTopUp.
        pack = new AssetPackLoader(activity, new ConnectionInfo(
                PACK_NAME,
                "eagle-prince",
                BASE_URL,
                URL_PREFIX,
                "prince-pack",
                "prince",
                false,
                null,
                TAG,
                this::runTopUp), bundled);
    }

    public void fetch(Consumer<String> log) {
        pack.fetchState(log);
    }

    public File packAssetsDir() {
        return pack.findPackDir();
    }

    public String statusJson() {
        return pack.getStateJson();
    }

    /**
     * Returns null for paths outside the prefix. Inside the prefix, an unsafe name or a missing
     * file gets the loader's not-found response rather than null. Example: /prince-pack/img/a.png
     * becomes img/a.png, served from current/files/img/a.png if that file exists, otherwise from
     * the pack.
     */
    public WebResourceResponse serve(String path) {
        if (path == null || !path.startsWith(URL_PREFIX)) {
            return null;
        }
        String file = path.substring(URL_PREFIX.length());
        // The manifest skips both the isSafePath check and the top-up lookup, so it always comes
        // from the pack itself, never from a top-up.
        boolean manifest = MANIFEST.equals(file);
        if (!manifest && !TopUpPlanner.isSafePath(file)) {
            return AssetPackLoader.notFoundResponse();
        }
        try {
            // Files from the active top-up win over the bundled pack.
            if (!manifest) {
                File local = topUpFile(file);
                if (local != null) {
                    return AssetPackLoader.createResponse(new FileInputStream(local), file);
                }
            }
            WebResourceResponse response;
            // An IOException from the pack gives not-found here. The outer catch covers failures
            // opening the top-up file, such as the file vanishing between the isFile check and the
            // open.
            try {
                InputStream in = pack.openFile(file);
                response = in == null ? AssetPackLoader.notFoundResponse() : AssetPackLoader.createResponse(in, file);
            } catch (IOException e) {
                response = AssetPackLoader.notFoundResponse();
            }
            return response;
        } catch (IOException e) {
            return AssetPackLoader.notFoundResponse();
        }
    }

    /**
     * Does nothing after close. Two calls can start two daemon threads, but runTopUp is
     * synchronized, so their runs happen one after the other.
     */
    public void startTopUp() {
        if (closed) {
            return;
        }
        Thread thread = new Thread(this::runTopUp, "prince-topup");
        thread.setDaemon(true);
        thread.start();
    }

    // The top-up thread's work, for PackRunnable.
    public static void topUp(PrinceArtPack pack) {
        pack.runTopUp();
    }

    /**
     * Marks both this object and the loader closed, then detaches the loader's state listener from
     * its AssetPackManager when both are set, and drops the listener reference. A top-up already
     * running stops at its next per-file check.
     */
    public void close() {
        closed = true;
        AssetPackLoader pack = this.pack;
        pack.closed = true;
        AssetPackManager manager = pack.packManager;
        if (manager != null) {
            StateUpdateListener listener = pack.stateListener;
            if (listener != null) {
                manager.b(listener);
            }
        }
        pack.stateListener = null;
    }

    /**
     * Synchronized so only one run touches the top-up folders at a time. Any exception is logged
     * and ends the run: a failed HTTP request, bad JSON, a size or checksum mismatch, or a failed
     * mkdir or rename.
     */
    @SuppressWarnings("unchecked")
    private synchronized void runTopUp() {
        try {
            // Without a bundled pack, a top-up is only tried once the pack's folder has been found
            // on the device.
            if (!bundled && pack.findPackDir() == null) {
                return;
            }
            // The remote manifest is capped at 8 * 1024 * 1024 = 8,388,608 bytes, and a larger
            // body throws and skips the run.
            String body = httpText(VPS_MANIFEST, 8 * 1024 * 1024);
            JSONObject remote = new JSONObject(body);
            JSONObject active = baseManifest();
            String currentVersion = activeVersion();
            WorkflowClient plan = TopUpPlanner.planTopUp(active, remote, currentVersion);
            // Planner revision codes: 1 means nothing to do, 2 means drop the top-up, and 3 means
            // download the files in plan.data for version plan.target. plan.state is only logged.
            Log.i(TAG, "top-up " + switch (plan.revision) {
                case 1 -> "NONE";
                case 2 -> "CLEAR";
                case 3 -> "DOWNLOAD";
                default -> "null";
            } + ": " + (String) plan.state);
            // CLEAR removes staging, current and old together, so serve falls back to the pack for
            // every file.
            if (plan.revision == 2) {
                deleteTree(topUpRoot);
                return;
            }
            if (plan.revision != 3) {
                return;
            }

            File staging = new File(topUpRoot, "staging");
            // Any staging folder left by an earlier run that stopped early is removed first, so
            // only this plan's files end up in it.
            deleteTree(staging);
            File files = new File(staging, "files");
            for (TimedLabel file : (List<TimedLabel>) plan.data) {
                // After close the loop stops before the next file. The partial staging folder
                // stays until the next run removes it.
                if (closed) {
                    return;
                }
                // file.title is both the path under staging/files and the last part of the
                // download URL.
                File target = new File(files, file.title);
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("mkdir");
                }
                download(String.format(Locale.ROOT, VPS_FILES, (String) plan.target, file.title), target, file);
            }
            // version.json is written only after every file passed its checks, and activeVersion
            // reads it back once staging has become current.
            try (FileOutputStream out = new FileOutputStream(new File(staging, "version.json"))) {
                out.write(new JSONObject().put("version", (String) plan.target).toString().getBytes(StandardCharsets.UTF_8));
            }
            // The swap takes two renames: current moves to old, then staging becomes current, then
            // old is deleted. Between the renames current does not exist, so serve finds no top-up
            // files and uses the pack.
            File old = new File(topUpRoot, "old");
            deleteTree(old);
            File current = activeDir();
            if (current.exists() && !current.renameTo(old)) {
                throw new IOException("swap");
            }
            if (!staging.renameTo(current)) {
                throw new IOException("activate");
            }
            deleteTree(old);
        } catch (Exception e) {
            Log.w(TAG, "top-up skipped: " + e.getMessage());
        }
    }

    private File activeDir() {
        return new File(topUpRoot, "current");
    }

    /**
     * Returns the version in current/version.json. It returns null when there is no active top-up,
     * or the file is unreadable, over 4096 bytes or lacks a version key, and the planner receives
     * that null.
     */
    private String activeVersion() {
        try {
            JSONObject version = new JSONObject(readUtf8(new FileInputStream(new File(activeDir(), "version.json")), 4096));
            return version.optString("version", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the pack has no manifest or it fails to read or parse, and planTopUp then gets
     * null as the active manifest. The read is capped at 8 MiB.
     */
    private JSONObject baseManifest() {
        try {
            InputStream in = pack.openFile(MANIFEST);
            return (in == null) ? null : new JSONObject(readUtf8(in, 8 * 1024 * 1024));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a regular file counts, so a directory or a missing name falls through to the pack.
     */
    private File topUpFile(String file) {
        File candidate = new File(new File(activeDir(), "files"), file);
        return candidate.isFile() ? candidate : null;
    }

    /**
     * Deletes children before the folder, since File.delete fails on a non-empty directory. The
     * delete results are not checked.
     */
    private static void deleteTree(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        dir.delete();
    }

    private static String httpText(String url, int max) throws Exception {
        HttpURLConnection con = open(url);
        try {
            return readUtf8(con.getInputStream(), max);
        } finally {
            con.disconnect();
        }
    }

    /**
     * expected.timestamp is used as the exact byte size and expected.body as the lowercase hex
     * SHA-256. The size is checked per chunk, so an oversized body stops as soon as it passes the
     * limit, and a short body fails the final comparison.
     */
    private static void download(String url, File target, TimedLabel expected) throws Exception {
        HttpURLConnection con = open(url);
        try (InputStream in = con.getInputStream(); FileOutputStream out = new FileOutputStream(target)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                total += read;
                if (total > expected.timestamp) {
                    throw new IOException("too large " + expected.title);
                }
                digest.update(buffer, 0, read);
                out.write(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            // %02x prints each byte as two unsigned hex digits: byte -1 gives ff and 10 gives 0a,
            // so the 32-byte digest becomes 64 characters.
            for (byte value : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", value));
            }
            if (total != expected.timestamp || !hex.toString().equals(expected.body)) {
                throw new IOException("checksum " + expected.title);
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Redirects are not followed, so any status other than 200, including 301 or 302, disconnects
     * and throws. Connecting waits up to 8 s and each read up to 15 s.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(8000);
        con.setReadTimeout(15000);
        con.setInstanceFollowRedirects(false);
        con.setRequestProperty("Cache-Control", "no-cache");
        if (con.getResponseCode() != 200) {
            con.disconnect();
            throw new IOException(StringFormatter.concat("HTTP ", url));
        }
        return con;
    }

    /**
     * try (in) closes the stream on every path. The limit is checked before each write: with max
     * 4096, a 4096-byte stream passes and a 4097-byte one throws.
     */
    private static String readUtf8(InputStream in, int max) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) > 0) {
                if (out.size() + read > max) {
                    throw new IOException("too large");
                }
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Matches on the lowercased name's ending, so photo.JPG gives image/jpeg. Any other ending, or
     * none, gives application/octet-stream.
     */
    public static String mime(String file) {
        String extension = file.toLowerCase(Locale.ROOT);
        if (extension.endsWith(".png")) {
            return "image/png";
        }
        if (extension.endsWith(".jpg") || extension.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (extension.endsWith(".webp")) {
            return "image/webp";
        }
        if (extension.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (extension.endsWith(".ogg") || extension.endsWith(".opus")) {
            return "audio/ogg";
        }
        if (extension.endsWith(".m4a")) {
            return "audio/mp4";
        }
        if (extension.endsWith(".wav")) {
            return "audio/wav";
        }
        if (extension.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }
}
