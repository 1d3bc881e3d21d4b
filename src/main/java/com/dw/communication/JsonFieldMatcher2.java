/*
 * A predicate that accepts a JSONObject whose named field, read as a string, equals the expected
 * value. Any other argument type throws ClassCastException.
 */
package com.dw.communication;

import java.util.function.Predicate;

import org.json.JSONObject;

public final class JsonFieldMatcher2 implements Predicate {
    public final String expectedValue;
    public final String fieldName;

    public JsonFieldMatcher2(String expectedValue, String fieldName) {
        this.expectedValue = expectedValue;
        this.fieldName = fieldName;
    }

    @Override
    public final boolean test(Object value) {
        // optString gives "" for a missing field, so a missing field matches only when
        // expectedValue is "".
        String actualValue = ((JSONObject) value).optString(fieldName);
        return expectedValue.equals(actualValue);
    }
}
