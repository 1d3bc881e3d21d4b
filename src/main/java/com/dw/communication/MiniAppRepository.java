/*
 * Loads mini-app data from the backend. One method rewrites asset paths inside a game JSON as
 * public storage URLs. The other fetches the signed-in user's pack catalog and turns each valid
 * entry into a download record. The account store's saved session supplies the token, and the
 * backend client supplies the storage base URL.
 */
package com.dw.communication;


import app.remote.BackendClient;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MiniAppRepository {
    public final BackendClient client;
    public final BackendApi packClient;
    public final AccountStore session;

    public MiniAppRepository(MiniAppActivity activity) {
        session = new AccountStore(activity);
        client = new BackendClient(activity, 6);
        packClient = new BackendApi(client);
    }

    public MiniAppRepository(Context context) {
        client = new BackendClient(context, 6);
        packClient = new BackendApi(client);
        session = new AccountStore(context);
    }

    /**
     * Edits the given object in place and returns that same instance; null input gives null, and a
     * game without world.stages comes back untouched.
     */
    public JSONObject resolveAssetUrls(JSONObject game) throws JSONException {
        if (game == null) {
            return null;
        }
        JSONObject world = game.optJSONObject("world");
        JSONArray stages = world == null ? null : world.optJSONArray("stages");
        if (stages == null) {
            return game;
        }
        // The base URL is fetched once, and only when there are stages to walk.
        String supabaseUrl = client.resolveSupabaseUrl();
        for (int stageIndex = 0; stageIndex < stages.length(); stageIndex++) {
            JSONObject stage = stages.optJSONObject(stageIndex);
            JSONArray assets = stage == null ? null : stage.optJSONArray("assets");
            if (assets == null) continue;
            for (int assetIndex = 0; assetIndex < assets.length(); assetIndex++) {
                JSONObject asset = assets.optJSONObject(assetIndex);
                if (asset == null) continue;
                String path = asset.optString("path", "");
                // A path under "remote/" loses that prefix and maps to the public asset bucket,
                // with slashes kept, so "remote/maps/level 1.png" becomes base +
                // "/storage/v1/object/public/eagle-prince-assets/maps/level%201.png"; any other
                // path, including "" for a missing one, is copied to url unchanged.
                if (path.startsWith("remote/")) asset.put("url", supabaseUrl +
                        "/storage/v1/object/public/eagle-prince-assets/"
                        + Uri.encode(path.substring(7), "/"));
                else asset.put("url", path);
            }
        }
        return game;
    }

    /**
     * Returns an unmodifiable raw List of JsonEnvelope records, or an empty list when the catalog
     * has no packs.
     */
    public List listPacks() throws IOException, JSONException {
        Session authSession = session.loadSession();
        // Requires a saved, signed-in session with a non-empty token; otherwise it throws
        // IllegalStateException before any network call.
        if (authSession == null
                || !authSession.signedIn
                || authSession.sessionToken == null || authSession.sessionToken.isEmpty()) {
            throw new IllegalStateException("Sign in to download mini-app content");
        }
        JSONObject input = new JSONObject();
        input.put("p_runtime_version", 202);
        JsonPayload response = packClient.callRpc(
                "dw_miniapp_pack_catalog", authSession.sessionToken, input);
        JSONObject body = response.asObject();
        String message = response.message;
        // A failed call or a non-object body throws with the server's message, or with a generic
        // one when that message is empty.
        if (!response.ok || body == null) {
            if (message.isEmpty()) {
                message = "Mini-app content is unavailable";
            }
            throw new IllegalStateException(message);
        }
        JSONArray packs = body.optJSONArray("packs");
        if (packs == null || packs.length() == 0) {
            return Collections.emptyList();
        }
        ArrayList<JsonEnvelope> downloads = new ArrayList<>();
        for (int index = 0; index < packs.length(); index++) {
            JSONObject item = packs.optJSONObject(index);
            JSONObject source = item == null ? null : item.optJSONObject("manifest");
            if (item == null || source == null) {
                continue;
            }
            String storagePath = item.optString("storagePath", "");
            String packId = item.optString("id", "");
            int packVersion = item.optInt("packVersion", 0);
            // Entries are skipped silently when the object or manifest is missing, when the id
            // fails the bucket-name pattern, or when storagePath isn't shaped like
            // "chess-pack/v3/pack.zip".
            if (packId == null
                    || !FileSafetyUtils.bucketNamePattern.matcher(packId).matches()
                    || !storagePath.matches(
                            "^[a-z0-9][a-z0-9-]{2,63}/v[0-9]+/pack\\.zip$")) continue;

            // The manifest is copied by reparsing its text, so the catalog fields written next
            // override its own keys without altering the response.
            JSONObject manifest = new JSONObject(source.toString());
            manifest.put("id", packId);
            manifest.put("engineId", item.optString("engineId", ""));
            manifest.put("packVersion", packVersion);
            manifest.put("minimumRuntimeVersion", item.optInt("minimumRuntimeVersion", 1));
            manifest.put("downloadBytes", item.optLong("downloadBytes", 0));
            manifest.put("contentBytes", item.optLong("contentBytes", 0));
            manifest.put("sha256", item.optString("sha256", ""));
            manifest.put("signature", item.optString("signature", ""));
            // isNull is also true for a missing key, so an absent or null rollback version becomes
            // JSON null; any other value goes through optInt with 0 as the default.
            if (item.isNull("rollbackVersion")) {
                manifest.put("rollbackVersion", JSONObject.NULL);
            } else {
                manifest.put("rollbackVersion", item.optInt("rollbackVersion", 0));
            }
            String supabaseUrl = client.resolveSupabaseUrl();
            // each path segment is URL-encoded on its own, with spaces as %20
            StringBuilder encodedSegments = new StringBuilder();
            for (String segment : storagePath.split("/")) {
                if (encodedSegments.length() > 0) {
                    encodedSegments.append('/');
                }
                encodedSegments.append(app.remote.BackendClient.urlEncode(segment).replace("+", "%20"));
            }
            String encodedPath = supabaseUrl.replaceAll("/+$", "")
                    + "/storage/v1/object/public/miniapp-packs/"
                    + encodedSegments;
            downloads.add(new JsonEnvelope(packVersion, packId, encodedPath, manifest));
        }
        return Collections.unmodifiableList(downloads);
    }
}
