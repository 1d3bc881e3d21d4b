/*
 * Holds the parsed fields of an app manifest JSON, along with its file and the raw object.
 * fromJson fills missing keys with defaults: an empty id and version, minAppVersionCode 0 and
 * entry index.html. A manifest without an id therefore yields an empty string rather than null.
 */
package com.dw.communication;

import java.io.File;

import org.json.JSONObject;

public final class AppManifest {
    public final Object file;
    public final String entry;
    public final JSONObject json;
    public final String id;
    public final String version;
    public final int minAppVersionCode;

    public AppManifest(String id, String version, int minAppVersionCode, String entry, Object file, JSONObject json) {
        this.id = id;
        this.version = version;
        this.minAppVersionCode = minAppVersionCode;
        this.entry = entry;
        this.file = file;
        this.json = json;
    }

    public static AppManifest fromJson(File file, JSONObject manifest) {
        String id = manifest.optString("id", "");
        String ver = manifest.optString("version", "");
        int minVersion = manifest.optInt("minAppVersionCode", 0);
        String entry = manifest.optString("entry", "index.html");
        return new AppManifest(id, ver, minVersion, entry, file, manifest);
    }
}
