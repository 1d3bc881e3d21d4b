/*
 * Builds a company from JSON. It is rejected unless companyId passes ProfileValidator.isIdString
 * and the trimmed name, read with a 160 limit, has at least two code points.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class Company {
    public final String companyId;
    public final String name;

    public Company(JSONObject value) {
        CommunicatorUtils.requireInput("Invalid company response.", value != null && ProfileValidator.isIdString(value.opt("companyId")));
        companyId = value.optString("companyId");
        name = CommunicatorUtils.optStringChecked(value, "name", 160).trim();
        CommunicatorUtils.requireInput("Invalid company name.", name.codePointCount(0, name.length()) >= 2);
    }
}
