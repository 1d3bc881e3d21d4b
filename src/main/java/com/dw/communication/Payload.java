/*
 * Pairs an id with a string body. The body comes from a JSON object's text, from a raw string, or
 * from a string that defaults to "[]" when null.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class Payload {
    public final String body;
    public final String id;

    public Payload(String str, JSONObject jSONObject) {
        this.id = str;
        this.body = jSONObject.toString();
    }

    public Payload(String str, String str2, boolean z) {
        this.id = str;
        this.body = str2;
    }

    public Payload(String str, String str2) {
        this.id = str;
        this.body = str2 == null ? "[]" : str2;
    }
}
