/*
 * Finds a game pack's files and reports its download state to callbacks as JSON strings. Files
 * come from bundled assets when bundledOnly is set, from an installed Play asset pack folder, or
 * from a verified copy under files/game-packs/<displayName>. fetchState holds lock while it either
 * builds a status from the bundled manifest (verified configs) or registers a PackStatusListener
 * and requests the pack from Play. cachedPackDir is shared across calls so the Play folder lookup
 * runs again only when no usable folder is remembered. Static helpers turn errors into the same
 * status shape, read size-capped text and build WebView responses.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;

import com.google.android.play.core.assetpacks.AssetPackManager;

import app.webview.TaskRunners;

import oblanex.session.PackException;
import oblanex.session.PackManagerLock;
import oblanex.session.PackManagerProvider;
import oblanex.session.PackTaskResult;
import packprovider.ManagerHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssetPackLoader {

    /**
     * Cap for readStream: 256 * 1024 = 262144 bytes; a stream longer than that fails instead of
     * being buffered whole.
     */
    private static final int MAX_FILE_SIZE = 256 * 1024;

    public final Activity activity;
    public final ConnectionInfo config;
    public final AssetPackManager packManager;
    public final File gamePacksDir;
    public final boolean bundledOnly;

    public final Object lock = new Object();
    /**
     * Latest listener registered by requestFromPlay; when reached through fetchState it is only
     * replaced while lock is held.
     */
    public listeners.StateUpdateListener stateListener;
    /**
     * Set by findPackDir after a successful lookup and rechecked with isDirectory on each use, so
     * a folder that disappears triggers a fresh lookup.
     */
    public volatile File cachedPackDir;
    public volatile boolean inProgress;
    /** Set when the owner closes the loader; a closed loader no longer asks Play for the pack. */
    public volatile boolean closed;

    /**
     * With bundledOnly no manager is obtained and packManager stays null, which makes findPackDir
     * and the Play paths return early; gamePacksDir is computed in every case.
     */
    public AssetPackLoader(Activity activity, ConnectionInfo config, boolean bundledOnly) {
        this.activity = activity;
        this.config = config;
        this.bundledOnly = bundledOnly;
        AssetPackManager manager;
        if (bundledOnly) {
            manager = null;
        } else {
            Context applicationContext = activity.getApplicationContext();
            // The manager instance is obtained under the factory's class lock
            synchronized (PackManagerLock.class) {
                manager = (AssetPackManager) ((ManagerHolder) PackManagerProvider.of(applicationContext).managerHolder).get();
            }
        }
        this.packManager = manager;
        this.gamePacksDir = new File(new File(activity.getFilesDir(), "game-packs"), (String) config.displayName);
    }

    /**
     * Once closed is set the callback is never invoked. The callback may run while lock is still
     * held, because both branches can answer synchronously.
     */
    public void fetchState(Consumer<String> callback) {
        synchronized (lock) {
            if (closed) return;
            if (config.verified) {
                reportState(callback);
            } else {
                requestFromPlay(callback);
            }
        }
    }

    /**
     * Play is asked only when the loader is not bundled-only, a manager exists and no installed
     * folder is found. Otherwise the current state JSON is delivered at once.
     */
    public void requestFromPlay(Consumer<String> callback) {
        // Ask Play for the pack unless it is already installed
        if (!bundledOnly && packManager != null && findPackDir() == null) {
            // stateListener keeps only the newest listener; any earlier one is passed to
            // packManager.b before it is replaced.
            if (stateListener != null) packManager.b(stateListener);
            stateListener = new PackStatusListener(this, callback);
            packManager.e(stateListener);
            packManager.a(Collections.singletonList((String) config.accountId))
                    .addFailureListener(TaskRunners.DIRECT, new CallbackDispatcher(callback, 3));
            return;
        }
        callback.accept(getStateJson());
    }

    public void reportState(Consumer<String> callback) {
        try {
            if (bundledOnly) { callback.accept(getStateJson()); return; }
            JSONObject manifest = readManifest();
            var statusResult = JsonUtils.fetchPackStatus(manifest, new SecureStore(this, callback));
            JSONObject status = AppPrefs.downloadStatus("COMPLETED", (String) config.email);
            // Source types 1, 2 and 3 map to names; any other value throws, so the catch below
            // answers with FAILED and errorCode 0.
            String source = switch (statusResult.sourceType) {
                case 1 -> "LOCAL";
                case 2 -> "PLAY";
                case 3 -> "VPS";
                default -> throw null;
            };
            String sourceValue = source.toLowerCase(Locale.ROOT);
            // A LOCAL result is reported as play when the Play folder exists, e.g. sourceType 1
            // with a folder gives play, without one gives local.
            if (statusResult.sourceType == 1 && findPackDir() != null) sourceValue = "play";
            if (sourceValue != null && !sourceValue.isEmpty()) status.put("source", sourceValue);
            callback.accept(status.toString());
        } catch (Exception e) {
            JSONObject errResult = errorToJson(e);
            callback.accept(errResult.toString());
        }
    }

    /**
     * Reads the asset named by config.lock, capped by readStream, then validates it; IOException,
     * JSONException and validation errors pass to the caller unchanged through sneakyThrow.
     */
    public JSONObject readManifest() {
        try (InputStream in = activity.getAssets().open((String) config.lock, android.content.res.AssetManager.ACCESS_STREAMING)) {
            JSONObject manifest = new JSONObject(readStream(in));
            JsonUtils.validateManifest(manifest);
            return manifest;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Lookup order: bundled assets under config.host, then the Play folder, then
     * gamePacksDir/current for verified configs. Once a Play folder exists the verified copy is
     * never consulted, and a missing file or one rejected by FileVerifier.isInside yields null,
     * not an exception.
     */
    public InputStream openFile(String relativePath) throws IOException {
        if (bundledOnly) return activity.getAssets().open((String) config.host + "/" + relativePath, android.content.res.AssetManager.ACCESS_STREAMING);
        File packDir = findPackDir();
        if (packDir != null) {
            File file = new File(packDir, relativePath);
            return FileVerifier.isInside(packDir, file) && file.isFile() ? new FileInputStream(file) : null;
        }
        File dir = config.verified ? new File(gamePacksDir, "current") : null;
        if (dir != null && dir.isDirectory()) {
            File file = new File(dir, relativePath);
            return FileVerifier.isInside(dir, file) && file.isFile() ? new FileInputStream(file) : null;
        }
        return null;
    }

    public File findPackDir() {
        if (bundledOnly || packManager == null) return null;
        if (cachedPackDir != null && cachedPackDir.isDirectory()) return cachedPackDir;
        // The pack location is looked up by config.accountId; the content folder is the
        // config.region subfolder inside it.
        var location = packManager.d((String) config.accountId);
        if (location == null || location.path == null) return null;
        File dir = new File(location.path, (String) config.region);
        if (dir.isDirectory()) { cachedPackDir = dir; return dir; }
        return null;
    }

    /**
     * The first matching rule wins: BUNDLED, COMPLETED when the Play folder exists, COMPLETED with
     * source vps for an intact verified copy, UNAVAILABLE without a manager, else the state
     * reported by Play.
     */
    public String getStateJson() {
        String packName = (String) config.accountId;
        String host = (String) config.email;
        try {
            if (bundledOnly) return AppPrefs.downloadStatus("BUNDLED", host).toString();
            if (findPackDir() != null) return AppPrefs.downloadStatus("COMPLETED", host).toString();
            if (config.verified) {
                JSONArray files = null;
                // An unreadable manifest is tolerated; files stays null and isPackIntact decides
                // with that.
                try { files = readManifest().optJSONArray("files"); } catch (Exception ignored) {}
                if (AppPrefs.isPackIntact(gamePacksDir, files)) {
                    JSONObject status = AppPrefs.downloadStatus("COMPLETED", host);
                    status.put("source", "vps");
                    return status.toString();
                }
            }
            if (packManager == null) return "{\"status\":\"UNAVAILABLE\"}";
            var result = (PackTaskResult) com.google.android.gms.internal.mlkit_genai_proofreading.j6_2.b(
                    packManager.c(Collections.singletonList(packName)), 10L);
            var state = (com.google.android.play.core.assetpacks.bs) result.packStates.get(packName);
            // A pack missing from packStates is reported as UNAVAILABLE rather than FAILED.
            if (state == null) return new JSONObject().put("status", "UNAVAILABLE").toString();
            return packStateToJson(state).toString();
        } catch (Exception e) {
            return errorToJson(e).toString();
        }
    }

    /**
     * Status codes 1 to 9 map to names. Code 5 splits on errorCode: -1, -2, -5, -13 and -15 give
     * UNAVAILABLE, e.g. -2 gives UNAVAILABLE while -6 gives FAILED. baseUrl appears only with
     * status 4.
     */
    public JSONObject packStateToJson(com.google.android.play.core.assetpacks.bs state) throws JSONException {
        int status = state.b;
        int errorCode = state.c;
        return new JSONObject()
                .put("status", switch (status) {
                    case 1 -> "PENDING";
                    case 2 -> "DOWNLOADING";
                    case 3 -> "TRANSFERRING";
                    case 4 -> "COMPLETED";
                    case 5 -> switch (errorCode) {
                        case -1, -5, -13, -2, -15 -> "UNAVAILABLE";
                        default -> "FAILED";
                    };
                    case 6 -> "CANCELED";
                    case 7 -> "WAITING_FOR_WIFI";
                    case 8 -> "NOT_INSTALLED";
                    case 9 -> "REQUIRES_USER_CONFIRMATION";
                    default -> "UNKNOWN";
                })
                .put("totalBytes", state.e)
                .put("downloaded", state.d)
                .put("errorCode", errorCode)
                // A null value leaves the key out
                .put("baseUrl", status == 4 ? (String) config.email : null);
    }

    /**
     * Only one level of cause is unwrapped. A PackException with code -13 wrapped in another
     * exception gives UNAVAILABLE and errorCode -13; a plain IOException gives FAILED and
     * errorCode 0. Byte counts are zero so the shape matches packStateToJson minus baseUrl.
     */
    public static JSONObject errorToJson(Exception e) {
        JSONObject error = new JSONObject();
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        int errorCode = cause instanceof PackException pack ? pack.status.code : 0;
        boolean unavailable = errorCode == -1 || errorCode == -5 || errorCode == -13 || errorCode == -2 || errorCode == -15;
        try { error.put("status", errorCode != 0 && unavailable ? "UNAVAILABLE" : "FAILED").put("errorCode", errorCode).put("totalBytes", 0).put("downloaded", 0); } catch (Exception ex) {}
        return error;
    }

    public static WebResourceResponse notFoundResponse() {
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", java.util.Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    /**
     * The given stream is always closed. The size check runs before each write, so 16 full
     * 16384-byte chunks (262144 bytes) pass and one more byte throws too large.
     */
    public static String readStream(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            int read;
            while ((read = is.read(chunk)) > 0) {
                if (bos.size() + read > MAX_FILE_SIZE) throw new IOException("too large");
                bos.write(chunk, 0, read);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The match is case-insensitive on the path ending, so photo.PNG is served as image/png;
     * unknown endings fall back to application/octet-stream.
     */
    public static WebResourceResponse createResponse(InputStream in, String path) {
        String contentType = "application/octet-stream";
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) contentType = "image/png";
        else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) contentType = "image/jpeg";
        else if (lower.endsWith(".webp")) contentType = "image/webp";
        else if (lower.endsWith(".mp3")) contentType = "audio/mpeg";
        else if (lower.endsWith(".ogg") || lower.endsWith(".opus")) contentType = "audio/ogg";
        else if (lower.endsWith(".m4a")) contentType = "audio/mp4";
        else if (lower.endsWith(".wav")) contentType = "audio/wav";
        else if (lower.endsWith(".json")) contentType = "application/json";
        else if (lower.endsWith(".js")) contentType = "text/javascript";
        else if (lower.endsWith(".css")) contentType = "text/css";
        else if (lower.endsWith(".html") || lower.endsWith(".htm")) contentType = "text/html";
        else if (lower.endsWith(".svg")) contentType = "image/svg+xml";
        // No charset is given; the stream is passed through as is.
        WebResourceResponse r = new WebResourceResponse(contentType, null, in);
        // Replaces the response headers with a single no-cache entry so the WebView rechecks pack
        // files.
        r.setResponseHeaders(Collections.singletonMap("Cache-Control", "no-cache"));
        return r;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the RuntimeException return type lets callers write throw
        // sneakyThrow(t) so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
