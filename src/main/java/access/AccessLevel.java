package access;

import com.dw.communication.ApiClient;
import com.dw.communication.JsonSource;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company attendance request that needs only the signed-in account. Level 1 asks for the
 * user's own check-ins ("records"); level 2 for the companies the user belongs to ("companies",
 * each with its "manager" flag).
 */
public final class AccessLevel implements JsonSource {
    public final int level;

    public AccessLevel(int level) {
        this.level = level;
    }

    @Override
    public final JSONObject fetchJson(String token) throws IOException, JSONException {
        return ApiClient.request(token, level == 1 ? "records" : "companies", new JSONObject());
    }
}
