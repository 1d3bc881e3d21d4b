/*
 * Participant read from JSON, with a check that allows a given id when it is the member's own id
 * or when the member's role is owner or admin.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupMember {
    public final String id;
    public final String name;
    public final String role;

    /**
     * A missing key makes getString throw JSONException. The id goes through requireUuid, and the
     * name through cleanText, which carries the "Invalid participant." message.
     */
    public GroupMember(JSONObject jSONObject) throws JSONException {
        this.id = ActionUtils.requireUuid(jSONObject.getString("id"));
        this.name = ActionUtils.cleanText(jSONObject.getString("name"), 240, false, "Invalid participant.");
        this.role = jSONObject.getString("role");
    }

    public final boolean isAllowedFor(String str) {
        if (this.id.equals(str)) {
            return true;
        }
        String str2 = this.role;
        return "owner".equals(str2) || "admin".equals(str2);
    }
}
