/*
 * Pairs a name with a JSON object, both fixed at construction without checks.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class NamedJson {
    public final JSONObject json;
    public final String name;

    public NamedJson(String str, JSONObject jSONObject) {
        this.json = jSONObject;
        this.name = str;
    }
}
