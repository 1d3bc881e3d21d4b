/*
 * Casts its argument to a JSONObject and compares one string field with the expected value: kind 1
 * checks id, and every other kind checks name. optString reads a missing field as empty text, so
 * it matches only an empty expected value.
 */
package com.dw.communication;

import java.util.function.Predicate;

import org.json.JSONObject;

public final class JsonFieldMatcher implements Predicate {
    public final int kind;
    public final String expected;

    public JsonFieldMatcher(String expected, int kind) {
        this.kind = kind;
        this.expected = expected;
    }

    @Override
    public final boolean test(Object object) {
        switch (kind) {
            case 0 -> {
                String actual = ((JSONObject) object).optString("name");
                return expected.equals(actual);
            }
            case 1 -> {
                String actual = ((JSONObject) object).optString("id");
                return expected.equals(actual);
            }
            default -> {
                String actual = ((JSONObject) object).optString("name");
                return expected.equals(actual);
            }
        }
    }
}
