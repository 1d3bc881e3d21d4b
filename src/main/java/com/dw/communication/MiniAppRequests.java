/*
 * Helpers for the mini app's backend calls. The constructor wires an AccountStore and a BackendApi
 * over a new BackendClient. errorMessage maps a failed response to user-facing text,
 * putCompanyGroupId and readValidId check ids before they go into a request, and parseResponse
 * turns an object or array body into one JSONObject.
 */
package com.dw.communication;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final  class  MiniAppRequests{
    public final AccountStore api;
    public final BackendApi client;

    public MiniAppRequests(final MiniAppActivity miniAppActivity, final int a) {
        // The branches differ only in construction order. Each one builds a AccountStore and a
        // BackendApi over a new BackendClient(miniAppActivity, 6).
        switch (a) {
            case 1:
                final app.remote.BackendClient backendClient = new app.remote.BackendClient(miniAppActivity, 6);
                this.api = new AccountStore(miniAppActivity);

                this.client = new BackendApi(backendClient);
                break;
            case 2:
                final app.remote.BackendClient backendClient2 = new app.remote.BackendClient(miniAppActivity, 6);
                this.api = new AccountStore(miniAppActivity);
                this.client = new BackendApi(backendClient2);
                break;
            default:
                this.api = new AccountStore(miniAppActivity);
                final app.remote.BackendClient backendClient3 = new app.remote.BackendClient(miniAppActivity, 6);
                this.client = new BackendApi(backendClient3);
                break;
        }
    }

    public static String errorMessage(JsonPayload response) {
        JsonPayload apiResponse = response;
        // Both 401 and 403 mean the sign-in must be renewed, and they are checked before the
        // message is read.
        if (response.code == 401 || apiResponse.code == 403) {
            return "Your sign-in expired. Open Me and sign in again.";
        }

        // Keyword checks run in order on the lowercased message, so a message containing both
        // invite and version gets the invite text, and Stale VERSION matches the second check.
        String trimmed = apiResponse.message.trim();
        Locale rootLocale = Locale.ROOT;
        if (trimmed.toLowerCase(rootLocale).contains("invite")) {
            return "That invite code is invalid or has expired.";
        }

        if (trimmed.toLowerCase(rootLocale).contains("version") || trimmed.toLowerCase(rootLocale).contains("stale")) {
            return "Your friend moved first. Refreshing the room.";
        }

        return trimmed.isEmpty() ? "The online game room is unavailable." : trimmed;
    }

    public static void putCompanyGroupId(JSONObject jsonObject, JSONObject jsonObject2) throws JSONException {
        JSONObject source = jsonObject2;
        // A missing or blank groupId is stored as JSONObject.NULL, so the key is always present; a
        // non-blank value must pass isUuidAlt or the whole request is rejected with
        // IllegalArgumentException.
        String optString = source.optString("groupId", "");
        String trimmed = optString.trim();
        if (trimmed.isEmpty()) {
            jsonObject.put("p_company_group_id", JSONObject.NULL);
            return;
        }

        if (!ScoreFormatter.isUuidAlt(trimmed)) {
            throw new IllegalArgumentException("Choose a valid approved group.");
        }

        jsonObject.put("p_company_group_id", trimmed);
    }

    public static String readValidId(String key, JSONObject source) {
        // Surrounding whitespace is trimmed both before the check and in the returned value.
        String value = source.optString(key, "").trim();
        if (!ScoreFormatter.isUuidAlt(value)) {
            throw new IllegalArgumentException("Choose a valid course, group, and learner.");
        }

        return value;
    }

    public static JSONObject parseResponse(JsonPayload response, String action) {
        JsonPayload apiResponse = response;
        JSONObject object = apiResponse.asObject();
        // An object body is returned as it is.
        if (object != null) return object;

        JSONArray array = apiResponse.asArray();
        JSONObject fallback = new JSONObject();

        try {
            // For searchusers, the array goes under users, or an empty array when the body is not
            // an array.
            if ("searchusers".equals(action)) {
                fallback.put("users", array == null ? new JSONArray() : array);
                return fallback;
            }

            // Other actions use the first element if it is an object; an empty array, a non-object
            // first element or a body that is neither object nor array yields an empty object.
            if (array != null && array.length() > 0) {
                JSONObject first = array.optJSONObject(0);
                if (first != null) return first;
            }
        } catch (Exception exception) {
            // the fallback object is returned
        }
        return fallback;
    }
}
