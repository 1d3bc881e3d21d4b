/*
 * Tests candidate JSON objects by comparing chosen string fields with those of the expected
 * object. Mode 0 compares approvalId, mode 1 formId, mode 2 approvalId, peerId and direction
 * together, and any other mode compares id.
 */
package com.dw.communication;

import java.util.function.Predicate;

import org.json.JSONObject;

/** Matches JSON objects against the expected one by the fields that {@code mode} selects. */
public final class JsonFieldPredicate implements Predicate {
    public final int mode;
    public final JSONObject expected;

    public JsonFieldPredicate(final JSONObject binding, int binderMode) {
        mode = binderMode;
        expected = binding;
    }

    /**
     * Both sides are read with optString, which yields "" for a missing field, so an object
     * lacking the field matches an expected object that also lacks it. A candidate that is not a
     * JSONObject throws ClassCastException.
     */
    @Override public final boolean test(final Object candidate) {
        switch (mode) {
            case 0: return ((JSONObject) candidate).optString("approvalId")
                    .equals(expected.optString("approvalId"));
            case 1: return ((JSONObject) candidate).optString("formId")
                    .equals(expected.optString("formId"));
            case 2: {
                final JSONObject candidateJson = (JSONObject) candidate;
                return candidateJson.optString("approvalId")
                        .equals(expected.optString("approvalId"))
                        && candidateJson.optString("peerId").equals(expected.optString("peerId"))
                        && candidateJson.optString("direction")
                        .equals(expected.optString("direction"));
            }
            default: return expected.optString("id").equals(((JSONObject) candidate).optString("id"));
        }
    }
}
