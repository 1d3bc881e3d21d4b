package com.dw.communication;

import org.json.JSONObject;

/**
 * One model source that the backend lists for this device: its id and name, the base URL its
 * files are fetched from, the manifest listing its resources, and whether the backend vouches for
 * it (signature). A source without a manifest lists no resources.
 */
public final class ModelSource {
    public final String id;
    public final String name;
    public final String baseUrl;
    public final JSONObject manifest;
    public final boolean signature;

    public ModelSource(JSONObject source) {
        id = source.optString("id");
        name = source.optString("name", id);
        baseUrl = source.optString("baseUrl");
        JSONObject listed = source.optJSONObject("manifest");
        manifest = listed == null ? new JSONObject() : listed;
        signature = source.optBoolean("verified", false);
    }
}
